/*
 * Uploads the content behind a Uri by streaming it from the ContentResolver straight into the
 * request sink, instead of loading it into memory.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class StreamingRequestBody(
    private val contentResolver: ContentResolver,
    private val uri: Uri,
    private val mediaType: MediaType?
) : RequestBody() {
    override fun contentType(): MediaType? = mediaType

    /**
     * The size is the descriptor's statSize. A return of -1 tells OkHttp that the length is
     * unknown.
     */
    override fun contentLength(): Long {
        contentResolver.openFileDescriptor(uri, "r")?.use {
            return it.statSize
        } ?: return -1L
    }

    /**
     * Each call opens a fresh stream.
     */
    override fun writeTo(sink: BufferedSink) {
        val inputStream = contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("Failed to open InputStream for URI: $uri")
        inputStream.use { inputStream ->
            val source = inputStream.source()
            sink.writeAll(source)
        }
    }
}

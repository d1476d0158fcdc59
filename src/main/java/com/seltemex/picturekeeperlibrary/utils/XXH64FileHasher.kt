/*
 * Computes 64-bit XXHash checksums of files, content Uris or byte arrays with a fixed seed. Each
 * checksum is returned as Base64 text of the hash's eight big-endian bytes. Streams are read in 64
 * KB chunks into a streaming hasher. The file and Uri entry points return null instead of throwing
 * when reading fails.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.ContentResolver
import android.net.Uri
import android.util.Base64
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import net.jpountz.xxhash.XXHashFactory
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object XXH64FileHasher {

    /**
     * Changing the seed changes every hash, so checksums stored earlier would no longer match.
     */
    private const val SEED: Long = 0xABCD
    private const val BUFFER_SIZE = 65536   // 64 KB
    private val hashFactory: XXHashFactory = XXHashFactory.fastestInstance()

    fun computeXXH64FromFile(file: File): String? {
        return try {
            FileInputStream(file).use { inputStream ->
                computeXXH64FromInputStream(inputStream)
            }
        } catch (exception: Exception) {
            logMessage("XXH64FileHasher: Failed to compute checksum for file ${file.absolutePath} with error: ${exception.message}")
            null
        }
    }

    fun computeXXH64FromUri(contentResolver: ContentResolver, uri: Uri): String? {
        return try {
            // When the resolver returns no stream, the result is also null, with no log line.
            contentResolver.openInputStream(uri)?.use { inputStream ->
                computeXXH64FromInputStream(inputStream)
            }
        } catch (exception: Exception) {
            logMessage("XXH64FileHasher: Failed to compute checksum for URI $uri with error: ${exception.message}")
            null
        }
    }

    /**
     * Unlike the stream entry points, this is not wrapped in try. It gives the same result as
     * hashing a stream with the same bytes.
     */
    fun computeXXH64FromBytes(data: ByteArray): String {
        val hasher = hashFactory.newStreamingHash64(SEED)
        hasher.update(data, 0, data.size)
        return encodeHashToBase64(hasher.value)
    }

    private fun computeXXH64FromInputStream(inputStream: InputStream): String {
        val hasher = hashFactory.newStreamingHash64(SEED)
        val buffer = ByteArray(BUFFER_SIZE)
        var bytesRead: Int

        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            hasher.update(buffer, 0, bytesRead)
        }

        return encodeHashToBase64(hasher.value)
    }

    private fun encodeHashToBase64(hashValue: Long): String {
        val byteArray = ByteBuffer.allocate(Long.SIZE_BYTES)
            .order(ByteOrder.BIG_ENDIAN)
            .putLong(hashValue)
            .array()
        // Eight bytes encode to twelve characters, the last of which is padding.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }
}

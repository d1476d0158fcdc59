/*
 * Wraps another request body, counting the bytes sent while it is written and logging progress at
 * most once per interval. Content type and length come straight from the wrapped body. writeTo
 * puts a counting sink between the wrapped body and the real sink.
 */
package com.seltemex.picturekeeperlibrary.utils

import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressLoggingRequestBody(
    private val delegate: RequestBody,
    private val assetLabel: String,
    private val logIntervalMs: Long = 20000L
) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()

        val progressSink = ProgressLoggingSink(
            delegate = sink,
            totalBytes = total,
            assetLabel = assetLabel,
            logIntervalMs = logIntervalMs
        )
        val buffered = progressSink.buffer()
        delegate.writeTo(buffered)
        // Flushing pushes the bytes still in the buffer through the counting sink into the real
        // one.
        buffered.flush()
    }

    private class ProgressLoggingSink(
        delegate: Sink,
        private val totalBytes: Long,
        private val assetLabel: String,
        private val logIntervalMs: Long
    ) : ForwardingSink(delegate) {
        private var bytesWritten = 0L
        private var lastLogTimestamp = System.currentTimeMillis()

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount

            val now = System.currentTimeMillis()
            // The timer starts when the sink is made, so with the default 20000 ms nothing is
            // logged during the first 20 seconds of a write.
            if (now - lastLogTimestamp >= logIntervalMs) {
                lastLogTimestamp = now
                // For example, 5,242,880 of 20,971,520 bytes gives 25. A total of -1, meaning
                // unknown, gives -1.
                val progress = if (totalBytes > 0) (bytesWritten * 100 / totalBytes) else -1
                logMessage(
                    "Progress reported for upload with $assetLabel, " +
                        "progress: $progress% (${fetchUserFormattedFileSizeBinary(bytesWritten)} / ${fetchUserFormattedFileSizeBinary(totalBytes)})"
                )
            }
        }
    }
}

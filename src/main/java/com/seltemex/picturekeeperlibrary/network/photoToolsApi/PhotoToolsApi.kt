package com.seltemex.picturekeeperlibrary.network.photoToolsApi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.utils.MAGIC_ERASE_POLL_REQUEST_TIMEOUT_IN_MILLIS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The AI photo tools service, at R.string.url_photo_tools_api. Every call sends the photo as a
 * JPEG in a multipart form (part "image") and gets the finished photo back as an image.
 *
 * - Magic erase takes a while, so it is a job: POST "magic-erase" with the photo and a mask (part
 *   "mask", a PNG of the photo's size, white where the user brushed) answers {"id": …}; GET
 *   "magic-erase/{id}" answers 202 while the job runs and the finished photo once it is done. The
 *   job is polled for at most MAGIC_ERASE_POLL_REQUEST_TIMEOUT_IN_MILLIS.
 * - The one-tap tools (retouch, colorize, renaissance, caricature, cartoon) answer at once: POST
 *   the tool's lower-case name with the photo.
 *
 * Failures come as [PhotoToolsApiException]; a magic erase that does not finish in time as
 * [PhotoToolsApiTimeoutException]. Cancelling the calling coroutine cancels the request.
 */
class PhotoToolsApi private constructor(private val baseUrl: String) {

    open class PhotoToolsApiException(message: String) : IOException(message)

    class PhotoToolsApiTimeoutException :
        PhotoToolsApiException("No result within $MAGIC_ERASE_POLL_REQUEST_TIMEOUT_IN_MILLIS ms")

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        // The one-tap tools answer with the finished photo, which can take a while to compute.
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /** [photo] with the area that is white in [mask] filled in from its surroundings. */
    suspend fun magicErase(photo: Bitmap, mask: Bitmap): Bitmap {
        val form = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "photo.jpg", encode(photo, Bitmap.CompressFormat.JPEG).toRequestBody(JPEG))
            .addFormDataPart("mask", "mask.png", encode(mask, Bitmap.CompressFormat.PNG).toRequestBody(PNG))
            .build()
        val jobId = send(Request.Builder().url("${baseUrl}magic-erase").post(form).build()) { response ->
            if (!response.isSuccessful) throw failure(response)
            JSONObject(response.body.string()).getString("id")
        }

        // The waits between polls run off the caller's thread, so a caller on the main thread
        // does not hold its looper with timers.
        return withContext(Dispatchers.IO) { pollMagicErase(jobId) }
    }

    private suspend fun pollMagicErase(jobId: String): Bitmap {
        val deadline = System.currentTimeMillis() + MAGIC_ERASE_POLL_REQUEST_TIMEOUT_IN_MILLIS
        while (true) {
            val result = send(Request.Builder().url("${baseUrl}magic-erase/$jobId").get().build()) { response ->
                when {
                    response.code == HTTP_ACCEPTED -> null
                    response.isSuccessful -> decode(response)
                    else -> throw failure(response)
                }
            }
            if (result != null) return result
            if (System.currentTimeMillis() >= deadline) throw PhotoToolsApiTimeoutException()
            delay(POLL_INTERVAL_IN_MILLIS)
        }
    }

    /** [photo] as the one-tap tool [operation] changes it. */
    suspend fun applyTool(operation: PhotoToolOperation, photo: Bitmap): Bitmap {
        require(operation in ONE_TAP_TOOLS) { "$operation is not a one-tap tool" }
        val form = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "photo.jpg", encode(photo, Bitmap.CompressFormat.JPEG).toRequestBody(JPEG))
            .build()
        val request = Request.Builder().url(baseUrl + operation.name.lowercase()).post(form).build()
        return send(request) { response ->
            if (!response.isSuccessful) throw failure(response)
            decode(response)
        }
    }

    /** Compressing a full-size photo takes a while, so it is done off the caller's thread. */
    private suspend fun encode(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArray =
        withContext(Dispatchers.Default) {
            ByteArrayOutputStream().also { bitmap.compress(format, JPEG_QUALITY, it) }.toByteArray()
        }

    private fun decode(response: Response): Bitmap {
        val bytes = response.body.bytes()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw PhotoToolsApiException("The service sent no image")
    }

    private fun failure(response: Response): PhotoToolsApiException =
        PhotoToolsApiException("HTTP ${response.code}: ${response.body.string().take(200)}")

    /** Runs [request] off the main thread, handing the response to [read] before it is closed. */
    private suspend fun <T> send(request: Request, read: (Response) -> T): T =
        suspendCancellableCoroutine { continuation ->
            val call = client.newCall(request)
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = runCatching { response.use(read) }
                    result.onSuccess { continuation.resume(it) }
                    result.onFailure { continuation.resumeWithException(it) }
                }
            })
        }

    companion object {
        val instance: PhotoToolsApi by lazy {
            PhotoToolsApi(App.appContext.getString(R.string.url_photo_tools_api))
        }

        /** The tools that answer at once, as opposed to magic erase. */
        val ONE_TAP_TOOLS = listOf(
            PhotoToolOperation.RETOUCH,
            PhotoToolOperation.COLORIZE,
            PhotoToolOperation.RENAISSANCE,
            PhotoToolOperation.CARICATURE,
            PhotoToolOperation.CARTOON
        )

        private val JPEG = "image/jpeg".toMediaType()
        private val PNG = "image/png".toMediaType()
        private const val JPEG_QUALITY = 95
        private const val HTTP_ACCEPTED = 202
        private const val POLL_INTERVAL_IN_MILLIS = 500L
    }
}

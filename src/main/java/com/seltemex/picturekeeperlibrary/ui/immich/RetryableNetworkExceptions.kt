package com.seltemex.picturekeeperlibrary.ui.immich

import com.squareup.moshi.JsonEncodingException
import java.io.IOException

/**
 * Whether a failed Immich or PKC call may succeed if simply tried again: a 5xx answer (thrown as
 * RetryableHttpStatusCodeException) or a connection problem (an IOException such as a timeout, a
 * refused connection or an unknown host while the network changes). PausableTaskQueue.retry
 * retries only these; everything else, including NonRetryableException and
 * LoggedOutOfImmichException, fails the task at once. A body that isn't valid JSON also arrives as
 * an IOException, but a retry would get the same body, so it is not retryable.
 */
fun Throwable.isRetryableNetworkException(): Boolean {
    return when (this) {
        is RetryableHttpStatusCodeException -> true
        is JsonEncodingException -> false
        is IOException -> true
        else -> false
    }
}

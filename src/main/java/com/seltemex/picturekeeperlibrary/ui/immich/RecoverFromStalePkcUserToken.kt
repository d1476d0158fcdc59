package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetUserInfoRequest
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * Called by performLogin when a successful login response lacks the session fields, which is how a
 * login through the PKC API ends when the stored PKC user token has gone stale. The PKC account is
 * fetched again with getUserInfo, whose answer carries the token the server holds for the user;
 * once that is stored, login runs once more as a retry, so a second incomplete response marks
 * uploads FAILED instead of recovering again. A 5xx throws for the queue's retry; any other
 * failure also marks uploads FAILED.
 */
internal suspend fun recoverFromStalePkcUserToken(manager: ImmichManager) {
    logMessage("Attempting to recover from a stale PKC user token by refreshing the user's PKC info")
    val response = PkcApiService.moshiPkcApiService.getUserInfo(GetUserInfoRequest())
    val userResponse = response.body()

    if (!response.isSuccessful) {
        val httpStatusCode = response.code()
        if (httpStatusCode in 500..599) {
            throw RetryableHttpStatusCodeException("Retrying `recoverFromStalePkcUserToken()` due to httpStatusCode: $httpStatusCode and errorMessage: ${response.message()}")
        }
        logMessage("Non-retryable error occurred during `recoverFromStalePkcUserToken()` due to httpStatusCode: $httpStatusCode and errorMessage: ${response.message()}")
        manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
        return
    }

    // Only whether the token is present is logged, never the token itself.
    if (userResponse == null || userResponse.status != "success" || userResponse.user == null || userResponse.token == null) {
        logMessage("Couldn't recover from a stale PKC user token because getUserInfo returned status: ${userResponse?.status}, message: ${userResponse?.message}, and token: ${if (userResponse?.token == null) "null" else "<redacted>"}")
        manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
        return
    }

    prefs.setUserPrefsFromApiResponse(userResponse)
    logMessage("Refreshed the user's PKC info, so retrying `login()` once")
    manager.performLogin(isRetryAfterReauth = true)
}

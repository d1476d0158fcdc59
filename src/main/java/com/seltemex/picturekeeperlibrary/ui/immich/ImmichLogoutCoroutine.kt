/*
 * Logs the user out of the Immich server with the given access token, clearing the stored token
 * and user id only when the server confirms it. A null token returns before any request is sent.
 * Server errors 500–599 are thrown as RetryableHttpStatusCodeException for a retrying caller such
 * as logoutQueueCoroutine, and the other failures mark the task queue FAILED.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

internal suspend fun ImmichManager.logoutCoroutine(immichUserAccessToken: String?) {
    if (immichUserAccessToken == null) {
        logMessage("Aborting `logout()` Immich method because immichUserAccessToken: $immichUserAccessToken")
        return
    }

    // The request always goes to the Immich service, with no debug or production switch as in
    // login.
    val immichServerLogoutResponse = ImmichApiService.immichService.logout(immichUserAccessToken)
    val immichServerLogoutResponseBody = immichServerLogoutResponse.body()
    val isSuccessful = immichServerLogoutResponse.isSuccessful

    if (!isSuccessful) {
        val httpStatusCode = immichServerLogoutResponse.code()
        val errorMessage = immichServerLogoutResponse.message()

        when (httpStatusCode) {
            in 500 until 600 -> {
                throw RetryableHttpStatusCodeException("Retrying `logout()` due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $immichServerLogoutResponse")
            }
            else -> {
                logMessage("Non-retryable error occurred during `logout()` Immich method due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $immichServerLogoutResponse")
                clearImmichTaskQueue(ImmichUploadState.FAILED)
            }
        }
        return
    }

    if (!immichServerLogoutResponse.isSuccessful) {
        logMessage("The `logout()` Immich method failed with code: ${immichServerLogoutResponse.code()} and response: $immichServerLogoutResponse")
        clearImmichTaskQueue(ImmichUploadState.FAILED)

        if (immichServerLogoutResponse.code() == ImmichManager.HTTP_STATUS_401_UNAUTHORIZED) {
            logMessage("Non-retryable error occurred during `logout()` Immich method due to HTTP_STATUS_401_UNAUTHORIZED (likely indicating the user account isn't yet created)")
        } else {
            logMessage("Non-retryable error occurred during `logout()` Immich method due to httpStatusCode: ${immichServerLogoutResponse.code()}")
        }

        return
    }

    // A successful status alone is not enough: a null body or a successful value other than true
    // marks the queue FAILED and keeps the stored token.
    if (immichServerLogoutResponseBody != null && immichServerLogoutResponseBody.successful == true) {
        prefs.immichUserAccessToken = null
        prefs.immichUserId = null

        // NOT_STARTED marks a clean logout, unlike the FAILED state set on the error paths.
        maybeSetUploadState(ImmichUploadState.NOT_STARTED)

        logMessage("The `logout()` Immich method reported a successful logout with response: $immichServerLogoutResponseBody")
    } else {
        logMessage("Non-retryable error occurred during Immich `logout()` due to logoutResponseBody: $immichServerLogoutResponseBody and `successful`: ${immichServerLogoutResponseBody?.successful}")

        clearImmichTaskQueue(ImmichUploadState.FAILED)
    }
}

/*
 * Asks the PKC API to refresh the user's KeepSafe quota and caches the returned usage and size, as
 * an extension on ImmichManager. It stops early unless uploads are enabled, a PKC user id exists
 * and the production server is in use. A 401 calls login(), a 5xx throws
 * RetryableHttpStatusCodeException to the caller, and any other error status clears the Immich
 * task queue with the FAILED state.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateKeepSafeQuotaData
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateKeepSafeQuotaRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateKeepSafeQuotaResponse
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.net.HttpURLConnection

import retrofit2.Response

internal suspend fun ImmichManager.updateUserQuotaRequest() {
    // Both conditions must hold; if either fails, the function only logs and returns, and no
    // request is sent.
    if (!isImmichUploadEnabled || prefs.pkcUserId == null) {
        logMessage("Aborting `updateUserQuota()` Immich method because isImmichUploadEnabled: $isImmichUploadEnabled and pkcUserId: ${prefs.pkcUserId}")
        return
    }
    if (!isUsingImmichProductionServer) {
        logMessage("Aborting `updateUserQuota()` Immich method because we're using a local server (we would need to re-implement this method using Immich APIs instead of PKC APIs)")
        return
    }
    logMessage("Calling `updateUserQuota()` Immich method")
    val request = UpdateKeepSafeQuotaRequest(
        data = UpdateKeepSafeQuotaData(true),
    )
    val updateQuotaResponse: Response<UpdateKeepSafeQuotaResponse> = PkcApiService.moshiPkcApiService.updateKeepSafeQuota(request)
    val updateQuotaResponseBody = updateQuotaResponse.body()
    val errorMessage = updateQuotaResponse.message()
    if (updateQuotaResponse.isSuccessful) {
        // Caching needs both quota fields; a successful response missing either one is only
        // logged, and the queue and cached values are left as they were.
        if (updateQuotaResponseBody != null && updateQuotaResponseBody.quotaUsageInBytes != null && updateQuotaResponseBody.quotaSizeInBytes != null) {
            logMessage("Updated user's KeepSafe quota successfully with status: ${updateQuotaResponseBody.status} and response: $updateQuotaResponse")
            cacheQuotaInfo(updateQuotaResponseBody.quotaUsageInBytes, updateQuotaResponseBody.quotaSizeInBytes)
        } else {
            logMessage("Non-retryable error occurred during `updateUserQuota()` method due to updateQuotaResponse: $updateQuotaResponse, quotaUsageInBytes: ${updateQuotaResponseBody?.quotaUsageInBytes}, quotaSizeInBytes: ${updateQuotaResponseBody?.quotaSizeInBytes}")
        }
    } else {
        val statusCode = updateQuotaResponse.code()
        // After login() the quota is not requested again in this call.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            logMessage("The `updateUserQuota()` method failed due to HTTP_STATUS_401_UNAUTHORIZED and errorMessage: $errorMessage, likely indicating the user was logged out of Immich")
            login()
        } else if(statusCode in 500..599) {
            throw RetryableHttpStatusCodeException("Retrying `updateUserQuota()` due to httpStatusCode: $statusCode, errorMessage: $errorMessage, and response: $updateQuotaResponse")
        } else {
            logMessage("Non-retryable error occurred during `updateUserQuota()` method due to httpStatusCode: $statusCode, errorMessage: $errorMessage, and response: $updateQuotaResponse")
            // Any remaining status, such as 400 or 403, clears the Immich task queue with FAILED
            // instead of retrying.
            clearImmichTaskQueue(ImmichUploadState.FAILED)
        }
    }
}

/*
 * Asks the KeepSafe server to update the user's quota and, when the response carries both quota
 * usage and quota size, caches them through cacheQuotaInfo. Failed responses are routed by status:
 * a 401 calls login(), any 500–599 status throws a retryable exception for the caller to handle,
 * and every other failure clears the Immich task queue as FAILED.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateKeepSafeQuotaData
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateKeepSafeQuotaRequest
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

// Asks the KeepSafe server to update the user's library storage quota and
// caches the returned quota usage and size
internal suspend fun ImmichManager.updateUserQuota() {
    // Both conditions must hold before any network call, so a null pkcUserId skips the request
    // entirely.
    if (!isImmichUploadEnabled || prefs.pkcUserId == null) {
        logMessage(
            "Aborting `updateUserQuota()` method because isImmichUploadEnabled: " +
            "${isImmichUploadEnabled} and pkcUserId: ${prefs.pkcUserId}"
        )
        return
    }
    logMessage("Calling `updateUserQuota()` Immich method")
    val updateKeepSafeQuotaRequest = UpdateKeepSafeQuotaRequest(
        data = UpdateKeepSafeQuotaData(true)
    )
    val pkcApiService = PkcApiService.moshiPkcApiService
    val updateQuotaResponse = pkcApiService.updateKeepSafeQuota(updateKeepSafeQuotaRequest)
    // This is read before the success check, but Retrofit returns a null body for unsuccessful
    // responses, so it only matters on the success branches.
    val updateQuotaResponseData = updateQuotaResponse.body()
    if (!updateQuotaResponse.isSuccessful) {
        val httpStatusCode = updateQuotaResponse.code()
        val errorMessage = updateQuotaResponse.message()
        // A 401 likely means the user was logged out of Immich, so log back in
        if (httpStatusCode == ImmichManager.HTTP_STATUS_401_UNAUTHORIZED) {
            logMessage(
                "The `updateUserQuota()` method failed due to " +
                "HTTP_STATUS_401_UNAUTHORIZED and errorMessage: " +
                "$errorMessage, likely indicating the user was logged out of Immich"
            )
            // The quota request is not reissued after login, because the method returns below, so
            // a later call has to repeat it.
            login()
        } else if (httpStatusCode in 500..599) {
            // This is thrown rather than returned so the caller's retry handling runs. For
            // example, a 503 lands here, while a 404 falls through to the else branch.
            throw RetryableHttpStatusCodeException(
                "Retrying `updateUserQuota()` due to httpStatusCode: " +
                "$httpStatusCode, errorMessage: $errorMessage, and " +
                "response: $updateQuotaResponse"
            )
        } else {
            logMessage(
                "Non-retryable error occurred during `updateUserQuota()` " +
                "method due to httpStatusCode: $httpStatusCode, " +
                "errorMessage: $errorMessage, and response: $updateQuotaResponse"
            )
            // Any status other than 401 or 500–599, such as 403 or 404, ends here and marks the
            // queued Immich tasks as FAILED.
            clearImmichTaskQueue(ImmichUploadState.FAILED)
        }
        // The 401 and non-retryable branches both exit here. The thrown exception never reaches
        // this line.
        return
    }
    else if (
        updateQuotaResponseData != null &&
        updateQuotaResponseData.quotaUsageInBytes != null &&
        updateQuotaResponseData.quotaSizeInBytes != null
    ) {
        // Caching needs both values. A success with either value null falls to the else branch,
        // which only logs and leaves the cached quota as it was.
        logMessage(
            "Updated user's KeepSafe quota successfully with status: " +
            "${updateQuotaResponseData.status} and response: $updateQuotaResponse"
        )
        // Cache the updated quota info
        cacheQuotaInfo(
            updateQuotaResponseData.quotaUsageInBytes,
            updateQuotaResponseData.quotaSizeInBytes
        )
    } else {
        // Successful response without quota values
        logMessage(
            "Non-retryable error occurred during `updateUserQuota()` " +
            "method due to updateQuotaResponse: $updateQuotaResponse, " +
            "quotaUsageInBytes: ${updateQuotaResponseData?.quotaUsageInBytes}, " +
            "quotaSizeInBytes: ${updateQuotaResponseData?.quotaSizeInBytes}"
        )
    }
}

/*
 * Works out whether a failed upload was caused by the user's server storage quota, and clears the
 * upload task queue with a matching state. It fetches the user info through the manager. If that
 * info or either quota figure is missing, the queue is cleared as FAILED. If current usage plus
 * the failed upload's size goes over the quota, the queue is cleared as QUOTA_EXCEEDED. Otherwise
 * only a log line is written.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSizeBinary
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

internal suspend fun checkQuotaAfterFailedUpload(
    manager: ImmichManager,
    sizeOfFailedUpload: Long,
) {
    val getUserInfoResponse = manager.getUserInfo()
    if (getUserInfoResponse == null ||
        getUserInfoResponse.quotaUsageInBytes == null ||
        getUserInfoResponse.quotaSizeInBytes == null) {
        logMessage("Non-retryable error occurred during `checkUserQuota()` Immich method due " +
                "to getUserInfoResponse: $getUserInfoResponse")
        manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
        return
    }

    val quotaUsageInBytes = getUserInfoResponse.quotaUsageInBytes
    val quotaSizeInBytes = getUserInfoResponse.quotaSizeInBytes
    // Example: usage 7.0e9 plus a 1.5e9-byte upload gives 8.5e9, which is above an 8.0e9 quota, so
    // the queue becomes QUOTA_EXCEEDED. A sum exactly equal to the quota is not treated as
    // exceeded.
    if (quotaUsageInBytes + sizeOfFailedUpload > quotaSizeInBytes) {
        logMessage("User's Immich quota exceeded with quotaUsageInBytes: " +
                "${fetchUserFormattedFileSizeBinary(quotaUsageInBytes)}, quotaSizeInBytes: " +
                "${fetchUserFormattedFileSizeBinary(quotaSizeInBytes)}, and " +
                "sizeOfFailedUpload: ${fetchUserFormattedFileSizeBinary(sizeOfFailedUpload)}")
        manager.clearImmichTaskQueue(ImmichUploadState.QUOTA_EXCEEDED)
    }
    else {
        // This shouldn't happen
        logMessage("User's Immich quota is not exceeded, but `checkIfUserExceededQuota()` was " +
                "called anyways. This shouldn't happen.")
    }
}

/*
 * Uploads one phone photo or video to an Immich server, or replaces an earlier low-quality copy
 * there with the original. The run first checks the login and upload settings and the 4 GiB size
 * limit, then picks the target quality. Next it builds a streamed or file-backed request body and
 * computes an XXH64 checksum. If the manager's set of uploaded checksums already holds that
 * checksum, the network call is skipped. Otherwise it calls the upload or replace endpoint, maps
 * the HTTP result onto the manager's queue, login and quota handling, and records the server's
 * answer in the backup database.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.net.Uri
import androidx.core.net.toFile
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.ImmichAssetQuality
import com.seltemex.picturekeeperlibrary.utils.ProgressLoggingRequestBody
import com.seltemex.picturekeeperlibrary.utils.StreamingRequestBody
import com.seltemex.picturekeeperlibrary.utils.XXH64FileHasher
import com.seltemex.picturekeeperlibrary.utils.fetchDeviceUuidForImmich
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSizeBinary
import com.seltemex.picturekeeperlibrary.utils.getZuluTimestamp
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import java.io.File
import java.net.HttpURLConnection
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The upload task that ImmichManager.uploadPhoneAsset queues: one run of UploadPhoneAssetTask for
 * the asset, named in the logs by its Immich device asset id and file name.
 */
internal suspend fun ImmichManager.uploadPhoneAssetTask(
    phoneAsset: PhoneAsset,
    uriForTempFileFromBackupCopier: Uri?,
    queue: PausableTaskQueue
) {
    val assetIdentifierString =
        "immichDeviceAssetId: ${phoneAsset.immichDeviceAssetId} and assetName: ${phoneAsset.assetName}"
    UploadPhoneAssetTask(this, phoneAsset, assetIdentifierString, uriForTempFileFromBackupCopier, queue).run()
}

/**
 * Holds everything one upload needs and is run once by the pausable queue; the manager supplies
 * settings, the checksum set, queue clearing and login, while the queue supplies the pause points.
 */
private class UploadPhoneAssetTask(
    private val manager: ImmichManager,

    private val phoneAsset: PhoneAsset,
    private val assetIdentifierString: String,

    // Temporary copy of the asset made by the backup copier, if any
    private val uriForTempFileFromBackupCopier: Uri?,

    // Queue whose pause state is checked between the upload steps
    private val queue: PausableTaskQueue
) {

    /**
     * Returns early, without throwing, for every skip or abort case; only a 5xx response (as
     * RetryableHttpStatusCodeException) or the unreachable quality branch escapes as an exception,
     * and the finally block still deletes any temporary file.
     */
    suspend fun run () {
        val isVideoAsset = phoneAsset.assetType == PKAssetType.VIDEO

        // The file can be null if the asset is a video that's not in the app's internal files dir
        var tempFile: File? = null

        try {
            // Set before any checks, so the state is UPLOADING even for tasks that return at once
            // below.
            manager.maybeSetUploadState(ImmichUploadState.UPLOADING)

            // Preferences are read once here, so a setting that changes mid-upload has no effect
            // on this task.
            val keepSafeEnabled = prefs.isKeepSafeEnabled
            val userId = prefs.pkcUserId
            val accessToken = prefs.immichUserAccessToken
            if (!manager.isImmichUploadEnabled || manager.isImmichLoginInProgress || userId == null || accessToken == null) {
                logMessage(
                    "Aborting `uploadPhoneAsset()` " +
                            "Immich method because isImmichUploadEnabled: ${manager.isImmichUploadEnabled}, " +
                            "userId: ${userId}, " +
                            "and immichUserAccessToken: ${if (accessToken == null) "null" else "not null"}"
                )
                // Clearing the whole queue here drops the remaining tasks as well, since none of
                // them could pass this check either.
                manager.clearImmichTaskQueue()
                return
            } else if (phoneAsset.fileSize >= FOUR_GIB) {
                logMessage(
                    "Skipping upload of asset with $assetIdentifierString " +
                            "because its file size (${phoneAsset.fileSize} bytes) exceeds 4 GiB"
                )
                return
            }

            // Determine the quality required for the upload
            val currentImmichAssetQuality = phoneAsset.immichAssetQuality
            // Example: NONE with KeepSafe on gives ORIGINAL_QUALITY, and with it off gives
            // LOW_QUALITY; LOW_QUALITY with KeepSafe on gives an ORIGINAL_QUALITY replacement.
            // Every other combination returns, so later code only sees NONE or LOW_QUALITY as the
            // current quality.
            val desiredImmichAssetQuality = when (currentImmichAssetQuality) {
                ImmichAssetQuality.NONE -> {
                    if (keepSafeEnabled) ImmichAssetQuality.ORIGINAL_QUALITY else ImmichAssetQuality.LOW_QUALITY
                }

                ImmichAssetQuality.LOW_QUALITY -> {
                    if (keepSafeEnabled) ImmichAssetQuality.ORIGINAL_QUALITY else {
                        logMessage(
                            "Aborting `uploadPhoneAsset()` for asset with $assetIdentifierString " +
                                    "because we're attempting to upload an original-quality asset with KeepSafe disabled"
                        )
                        return
                    }
                }

                ImmichAssetQuality.ORIGINAL_QUALITY -> {
                    logMessage(
                        "Aborting `uploadPhoneAsset()` for asset with $assetIdentifierString " +
                                "because we're attempting to upload an asset even though the original-quality asset is already in Immich"
                    )
                    return
                }
            }

            // Prepare info required for the upload
            val mediaType: MediaType?
            val filePartName: String
            val fileLength: Long
            val fileRequestBody: RequestBody
            if (isVideoAsset) {
                // It's a video asset
                val fileUri = uriForTempFileFromBackupCopier ?: phoneAsset.uri
                // The resolver's MIME type wins; "video/mp4" is used only when it reports none,
                // and toMediaTypeOrNull yields null for an unparseable string.
                mediaType =
                    (App.appContext.contentResolver.getType(fileUri) ?: "video/mp4").toMediaTypeOrNull()

                filePartName = "assetData"
                // The video length comes from the asset's stored size rather than from reading the
                // stream; it is used only for logging and for the quota check after a 400.
                fileLength = phoneAsset.fileSize
                fileRequestBody = StreamingRequestBody(
                    App.appContext.contentResolver,
                    fileUri,
                    mediaType
                )
                // androidx toFile accepts only file-scheme Uris, so the backup copier's Uri must
                // point to a local file; when there is no copy, nothing is deleted afterwards
                // because the content Uri belongs to the device.
                tempFile = uriForTempFileFromBackupCopier?.toFile() // Temp copy to delete afterwards, if any
            } else {
                // It's a photo asset
                val imageFileWithExif = fetchScaledImageDataWithExif(
                    phoneAsset,
                    uriForTempFileFromBackupCopier,
                    desiredImmichAssetQuality == ImmichAssetQuality.LOW_QUALITY
                )
                if (imageFileWithExif == null) {
                    logMessage(
                        "Aborting `uploadPhoneAsset()` Immich method because " +
                                "`fetchScaledImageDataWithExif` returned null for asset with $assetIdentifierString"
                    )
                    return
                }

                mediaType = "image/jpeg".toMediaTypeOrNull()

                filePartName = "assetData"
                // Measured on the produced file, so it reflects the scaled size rather than the
                // phone's original size.
                fileLength = imageFileWithExif.length()
                fileRequestBody = imageFileWithExif.asRequestBody(mediaType)
                // The generated JPEG is always temporary, so it is recorded for deletion in the
                // finally block.
                tempFile = imageFileWithExif
            }

            // Calculate the XXH64 checksum of the file
            var xxh64Checksum: String? = null

            // For videos, check if we have a cached checksum first to avoid re-reading the file
            val cachedChecksum = phoneAsset.immichChecksum
            // Only videos reuse a cached checksum, because hashing a large video is costly; photos
            // are always hashed, since the uploaded bytes are a freshly produced JPEG.
            if (isVideoAsset && cachedChecksum != null) {
                xxh64Checksum = cachedChecksum
                logMessage("Using cached XXH64 checksum for video asset with $assetIdentifierString")
            } else {
                val checksumStartTime = System.currentTimeMillis()
                if (isVideoAsset) {
                    // Stream directly from the asset's URI
                    val fileUri = uriForTempFileFromBackupCopier ?: phoneAsset.uri
                    val contentResolver = App.appContext.contentResolver
                    xxh64Checksum = XXH64FileHasher.computeXXH64FromUri(contentResolver, fileUri)
                } else {
                    // Stream from local file
                    xxh64Checksum = XXH64FileHasher.computeXXH64FromFile(tempFile!!)
                }
                val checksumDuration = System.currentTimeMillis() - checksumStartTime

                // Logs only slow hashes, for example 2500 ms, to keep the log small for ordinary
                // photos.
                if (checksumDuration > 1000) {
                    logMessage(
                        "XXH64 checksum computed in ${checksumDuration}ms for asset with " +
                                "$assetIdentifierString and fileSize: ${fetchUserFormattedFileSizeBinary(fileLength)}"
                    )
                }
            }

            if (xxh64Checksum == null) {
                logMessage(
                    "Aborting `uploadPhoneAsset()` Immich method because " +
                            "XXH64 checksum computation failed for asset with $assetIdentifierString"
                )
                return
            }

            // Stored on the in-memory asset before the dedupe check, so even the skip path below
            // persists the locally computed checksum; after a successful upload it is replaced by
            // the server's value.
            phoneAsset.immichChecksum = xxh64Checksum

            // Before starting the upload, check if the checksum is already stored in the
            // client-side cache of uploaded assets. If it exists, we skip the network call
            // but still mark the phone asset as existing in Immich.
            logMessage(
                "Computed XXH64 checksum for asset with $assetIdentifierString. " +
                        "Cache contains ${manager.checksumsOfAssetsUploadedToImmich.size} entries. " +
                        "Match found: ${manager.checksumsOfAssetsUploadedToImmich.contains(xxh64Checksum)}"
            )
            // On this path the asset's quality is updated but its immichAssetTableId is left as it
            // was.
            if (manager.checksumsOfAssetsUploadedToImmich.contains(xxh64Checksum)) {
                logMessage(
                    "Skipping Immich upload of asset with $assetIdentifierString because its " +
                            "checksum already exists on the Immich server (duplicate detected via client-side dedupe)"
                )
                phoneAsset.immichAssetQuality = desiredImmichAssetQuality
                BackupDbHelper.instance.upsertPhoneAssetsExistingInImmich(listOf(phoneAsset))
                return
            }

            // Prepare the info to start the upload
            val endpointName =
                if (currentImmichAssetQuality == ImmichAssetQuality.NONE) "uploadAsset" else "replaceAsset"
            // The queue count is read before this task finishes, so it still includes the current
            // upload.
            val preTransmitLogMessage: String =
                ("Upload to Immich started for asset with $assetIdentifierString, "
                        + "size: ${fetchUserFormattedFileSizeBinary(fileLength)}, "
                        + "desiredQuality: ${desiredImmichAssetQuality.name}, "
                        + "endpoint: ") +
                        endpointName +
                        ", and uploads queued: ${manager.immichQueue.getPendingUploadTaskCount()}"
            logMessage(preTransmitLogMessage)

            // Wraps the file body together with the identifier string; the wrapper, not the
            // original body, is what goes into the multipart part.
            val progressTrackingRequestBody = ProgressLoggingRequestBody(
                fileRequestBody,
                assetIdentifierString
            )
            // The phone's asset name becomes the multipart filename for both photos and videos.
            val uploadedFilePart = MultipartBody.Part.createFormData(
                /* name = */ filePartName,
                /* filename = */ phoneAsset.assetName,
                /* body = */ progressTrackingRequestBody
            )

            val textRequestBodyMediaType = "text/plain".toMediaTypeOrNull()
            // Each metadata value is sent as its own text/plain multipart field alongside the file
            // part.
            val immichDeviceAssetId = phoneAsset.immichDeviceAssetId.toRequestBody(
                textRequestBodyMediaType
            )
            val pkcDeviceId = fetchDeviceUuidForImmich().toRequestBody(
                textRequestBodyMediaType
            )
            val pkcDeviceAssetUploadTimestamp = getZuluTimestamp(phoneAsset.creationTimestamp).toRequestBody(
                textRequestBodyMediaType
            )
            val pkcDeviceAssetLastModifiedTimestamp = getZuluTimestamp(phoneAsset.modificationTimestamp).toRequestBody(
                textRequestBodyMediaType
            )
            // An asset is marked favorite exactly when it is uploaded at original quality, so a
            // low-quality upload is never a favorite.
            val isFavorite = (desiredImmichAssetQuality == ImmichAssetQuality.ORIGINAL_QUALITY).toString().toRequestBody(
                textRequestBodyMediaType
            )
            val assetRelativePath = phoneAsset.relativeOrFullPath.toRequestBody(
                textRequestBodyMediaType
            )
            // Only the replace endpoint receives this field; the first-upload call takes no
            // hashing flag.
            val useMd5Hashing = "true".toRequestBody(textRequestBodyMediaType)

            // Called after all preparation and hashing, right before the request is sent.
            queue.checkForPausedQueueAndMaybePauseTask()

            val response = when (currentImmichAssetQuality) {
                ImmichAssetQuality.NONE -> {
                    ImmichApiService.immichService.uploadPhotoAsset(
                        accessToken,
                        xxh64Checksum,
                        uploadedFilePart,
                        immichDeviceAssetId,
                        pkcDeviceId,
                        pkcDeviceAssetUploadTimestamp,
                        pkcDeviceAssetLastModifiedTimestamp,
                        isFavorite,
                        assetRelativePath
                    )
                }
                ImmichAssetQuality.LOW_QUALITY -> {
                    val immichAssetTableId = phoneAsset.immichAssetTableId
                    // A replace needs the server id saved by the earlier upload; without it the
                    // task returns without sending anything.
                    if (immichAssetTableId == null) {
                        logMessage(
                            "Aborting attempt to call `replaceAsset` endpoint in `uploadPhoneAsset()` " +
                                    "because `phoneAsset.immichAssetTableId` is null for asset with $assetIdentifierString"
                        )
                        return
                    }
                    ImmichApiService.immichService.replacePhotoAsset(
                        accessToken,
                        xxh64Checksum,
                        immichAssetTableId,
                        uploadedFilePart,
                        immichDeviceAssetId,
                        pkcDeviceId,
                        pkcDeviceAssetUploadTimestamp,
                        pkcDeviceAssetLastModifiedTimestamp,
                        isFavorite,
                        assetRelativePath,
                        useMd5Hashing
                    )
                }
                else -> {
                    // Unreachable, as the original-quality case already returned above
                    throw RuntimeException(
                        "We should never reach this state in `uploadPhoneAsset()`, " +
                                "as we already returned above in the remaining cases"
                    )
                }
            }

            // A second pause point right after the network call, before the response is handled.
            queue.checkForPausedQueueAndMaybePauseTask()

            // Handle the response
            val transmitResponse = response.body()
            // Example: 400 checks the quota and keeps the queue; 401 starts a new login; 503
            // throws so the caller can retry; 404 clears the queue with FAILED. Apart from the
            // throw, every branch ends at the return below.
            if (!response.isSuccessful) {
                val httpStatusCode: Int = response.code()
                val errorMessage: String = response.message()
                if (httpStatusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // A 400 likely means the user's quota was exceeded, so the user's quota is checked
                    logMessage(
                        "The `uploadPhoneAsset()` Immich method failed due to HTTP_STATUS_400_BAD_REQUEST and errorMessage: " + errorMessage
                                + ", likely indicating the user's quota has been exceeded. Calling "
                                + "`checkIfUserExceededQuota()` Immich API method to check the user's quota."
                    )
                    // The file length is passed along, so the quota check can take this asset's
                    // size into account.
                    manager.checkIfUserExceededQuota(fileLength)
                    // The Immich task queue is not cleared here
                } else if (httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    logMessage(
                        "The `uploadPhoneAsset()` Immich method failed due to HTTP_STATUS_401_UNAUTHORIZED and errorMessage: " + errorMessage
                                + ", likely indicating the user was logged out of Immich"
                    )
                    manager.login()
                } else if (httpStatusCode in 500..599) {
                    // This is the only failure that leaves run by an exception, so any retry
                    // happens outside this method.
                    throw RetryableHttpStatusCodeException(
                        ("Retrying `uploadPhoneAsset()` Immich method due to "
                                + "httpStatusCode: " + httpStatusCode
                                + ", errorMessage: " + errorMessage
                                + ", and response: " + response)
                    )
                } else {
                    logMessage(
                        "Non-retryable error occurred during `uploadPhoneAsset()` Immich method due to "
                                + "httpStatusCode: " + httpStatusCode
                                + ", errorMessage: " + errorMessage
                                + ", and response: " + response
                    )
                    manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
                }
                return
            }
            // A successful status with no body is treated as a hard failure, because the table id
            // and checksum below come from the body.
            if (transmitResponse == null) {
                logMessage(
                    ("Non-retryable error occurred during `uploadPhoneAsset()` Immich method due to "
                            + "httpStatusCode: " + response.code()
                            + " and response: " + transmitResponse)
                )
                manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
                return
            }

            // Asset successfully uploaded
            if (endpointName == "uploadAsset") {
                // Only first uploads are counted; replacing a low-quality copy does not raise the
                // count.
                prefs.immichCountOfPhotosUploaded = prefs.immichCountOfPhotosUploaded + 1
            }
            // Subtracts this finished task, clamped at zero. Example: 51 queued gives 50, which
            // triggers the refresh; 1 queued gives 0, so the last upload also refreshes the user
            // info.
            val pendingUploadTaskCount: Int =
                maxOf(manager.immichQueue.getPendingUploadTaskCount() - 1, 0)

            // Refresh the Immich user info whenever the remaining queue count is a multiple of 50
            if (pendingUploadTaskCount % 50 == 0) {
                manager.getUserInfo()
            }
            logMessage(
                "Upload to Immich completed successfully for asset with " + assetIdentifierString
                        + ", endpointName: " + endpointName
                        + ", immichAssetTableId: " + transmitResponse.immichAssetTableId
                        + ", status: " + transmitResponse.status
                        + ", and uploads queued: " + pendingUploadTaskCount
            )

            // Update the phone asset in the database with the new Immich info
            phoneAsset.immichAssetQuality = desiredImmichAssetQuality
            // The server's id overwrites the local one, so the next replace targets this asset.
            phoneAsset.immichAssetTableId = transmitResponse.immichAssetTableId

            // The server checksum replaces the locally computed one that was stored earlier.
            phoneAsset.immichChecksum = transmitResponse.immichChecksum
            BackupDbHelper.instance.upsertPhoneAssetsExistingInImmich(listOf(phoneAsset))

            // A final pause point after the database write, so pausing here never leaves the asset
            // unrecorded.
            queue.checkForPausedQueueAndMaybePauseTask()
        } finally {
            // Runs on every return and on thrown exceptions; it deletes only the file recorded in
            // tempFile.
            if (tempFile != null) {
                tempFile.delete()
            }
        }
    }

    /**
     * FOUR_GIB is 2^32 bytes and sets the upper file size limit checked at the start of run.
     */
    private companion object {
        // 4 GiB
        const val FOUR_GIB = 4294967296L
    }

}

/*
 * Builds the ordered list of phone assets that still need uploading to Immich, or returns null
 * when uploads are off, a login is running, credentials are missing or nothing is left. It joins
 * the last completed photo scan with pending database rows and marks local checksum duplicates as
 * not pending. It then pages through the assets already in Immich to refresh the uploaded count
 * and the manager's checksum cache. Matched assets are upserted as existing, and only those
 * without an acceptable copy in Immich are returned, sorted by creation time and then by update
 * time.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichUploadedAssetItem
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.ImmichAssetQuality
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper

/**
 * Every no-work case returns null rather than an empty list, so callers only have to check for
 * null.
 */
internal suspend fun ImmichManager.collectImmichUploadCandidates(callerName: String): List<PhoneAsset>? {
    val userId = prefs.pkcUserId
    val userAccessToken = prefs.immichUserAccessToken

    if (!this.isImmichUploadEnabled || this.isImmichLoginInProgress || userId == null || userAccessToken == null) {
        logMessage(
            "Aborting `maybeStartUploads()` Immich method because isImmichUploadEnabled: " +
                    "${this.isImmichUploadEnabled}, isImmichLoginInProgress: ${this.isImmichLoginInProgress}, " +
                    "userId: $userId, and userAccessToken: ${if (userAccessToken == null) "null" else "<redacted>"}"
        )
        return null
    }

    // The state is set and the task queue cleared before any scanning, so previously queued tasks
    // are dropped even when this call later returns null.
    maybeSetUploadState(ImmichUploadState.CHECKING_EXISTING_ASSETS)
    clearImmichTaskQueue()

    val allPhoneAssets = PhotosLibraryScanner.instance.allAssetsFromLastCompletedScan
    val allDatabaseAssetsPendingUpload = BackupDbHelper.instance.fetchAllPendingImmichAssets(allPhoneAssets)
    // If two pending rows share a device asset id, associateBy keeps the last one.
    val pendingByDeviceAssetId = allDatabaseAssetsPendingUpload.associateBy { it.immichDeviceAssetId }

    // Phone assets with no pending row are dropped, and matched ones are changed in place to take
    // the table id and checksum from the database, which the Immich matching below relies on.
    val phoneAssetsPendingUpload = allPhoneAssets.mapNotNull { phoneAsset ->
        pendingByDeviceAssetId[phoneAsset.immichDeviceAssetId]?.let { matchingDatabaseAsset ->
            phoneAsset.apply {
                immichAssetTableId = matchingDatabaseAsset.immichAssetTableId
                immichChecksum = matchingDatabaseAsset.immichChecksum
            }
        }
    }

    // Within each group of equal checksums, every asset after the first is a local duplicate
    val duplicateDeviceAssetIds = phoneAssetsPendingUpload
        .filter { !it.immichChecksum.isNullOrBlank() }
        .groupBy { it.immichChecksum!! }
        .flatMap { group -> group.value.drop(1) }
        .map { it.immichDeviceAssetId }

    // For example, if three pending assets share checksum X, the second and third in scan order
    // are set to not pending and the first stays a candidate.
    if (duplicateDeviceAssetIds.isNotEmpty()) {
        BackupDbHelper.instance.updatePendingRowsToNotPendingByDeviceAssetIds(duplicateDeviceAssetIds)
    }

    val potentialPhoneAssetsToUpload = phoneAssetsPendingUpload.filterNot {
        duplicateDeviceAssetIds.contains(it.immichDeviceAssetId)
    }

    val potentialAssetsMessage = if (potentialPhoneAssetsToUpload.isEmpty()) {
        "Checked for Immich upload assets in `maybeStartUploads()` (called from $callerName) and found none."
    } else {
        "Starting Immich upload process in `maybeStartUploads()` (called from $callerName) " +
                "with ${potentialPhoneAssetsToUpload.size} potential assets after local checksum dedupe. " +
                "Any duplicates reported by Immich will also be removed."
    }
    logMessage(potentialAssetsMessage)

    // Fetch every page of assets already present in Immich
    val uploadedAssetsFromImmich = mutableListOf<ImmichUploadedAssetItem>()
    // Pages start at 1, and the loop always fetches at least one page. It stops when hasNextPage
    // is false or null, and items!! throws if a page has no item list.
    var currentPageIndex = 1
    do {
        val fetchPageResponse = fetchExistingAssetsInImmich(currentPageIndex)
        uploadedAssetsFromImmich.addAll(fetchPageResponse.items!!)
        currentPageIndex += 1
    } while (fetchPageResponse.hasNextPage == true)

    // The count and checksum cache are refreshed before the early return below, so they stay
    // current even when nothing local is pending.
    prefs.immichCountOfPhotosUploaded = uploadedAssetsFromImmich.size
    this.checksumsOfAssetsUploadedToImmich = uploadedAssetsFromImmich.map { it.immichChecksum }.toSet()
    logMessage(
        "Checksum cache populated with ${this.checksumsOfAssetsUploadedToImmich.size} " +
                "entries from Immich."
    )

    if (potentialPhoneAssetsToUpload.isEmpty()) {
        logMessage(
            "Exiting the `maybeStartUploads()` Immich method early because there is nothing to upload"
        )
        return null
    }

    // Each map keeps the last Immich item for a repeated key, and items without a device file path
    // are left out of the path map.
    val uploadedByAssetTableId = uploadedAssetsFromImmich.associateBy { it.immichAssetTableId }
    val uploadedByDeviceAssetId = uploadedAssetsFromImmich.associateBy { it.immichDeviceAssetId }
    val uploadedByChecksum = uploadedAssetsFromImmich.associateBy { it.immichChecksum }
    val uploadedByDeviceFilePath = uploadedAssetsFromImmich
        .mapNotNull { item -> item.immichDeviceFilePath?.let { it to item } }
        .toMap()

    // Match by table id, then by device asset id on the same device, then by checksum, then by file path
    val phoneAssetsToMarkAsExisting = potentialPhoneAssetsToUpload.mapNotNull { phoneAsset ->
        val matchingUploadedAsset = uploadedByAssetTableId[phoneAsset.immichAssetTableId]
            ?: uploadedByDeviceAssetId[phoneAsset.immichDeviceAssetId]
                ?.takeIf { it.immichDeviceId == phoneAsset.immichDeviceId }
            ?: uploadedByChecksum[phoneAsset.immichChecksum]
            ?: uploadedByDeviceFilePath[phoneAsset.relativeOrFullPath]

        // An Immich copy marked as original quality gives ORIGINAL_QUALITY, and any other copy
        // gives LOW_QUALITY, so matched assets never end up as NONE.
        if (matchingUploadedAsset != null) {
            phoneAsset.apply {
                immichAssetTableId = matchingUploadedAsset.immichAssetTableId
                immichChecksum = matchingUploadedAsset.immichChecksum
                immichAssetQuality = if (matchingUploadedAsset.isOriginalQuality) {
                    ImmichAssetQuality.ORIGINAL_QUALITY
                } else {
                    ImmichAssetQuality.LOW_QUALITY
                }
            }
        } else {
            null
        }
    }

    // Every matched asset is written as existing in Immich, whatever its quality, before the
    // quality filter below runs.
    BackupDbHelper.instance.upsertPhoneAssetsExistingInImmich(phoneAssetsToMarkAsExisting)

    // With KeepSafe on, only original-quality matches count as done, so low-quality copies are
    // uploaded again. With it off, any quality other than NONE counts, which skips every matched
    // asset.
    val isKeepSafeEnabledAfterUploadQueryStarted = prefs.isKeepSafeEnabled
    val phoneAssetsAlreadyOnDeviceAndInImmichWithAcceptableQuality = phoneAssetsToMarkAsExisting.filter {
        if (isKeepSafeEnabledAfterUploadQueryStarted) {
            it.immichAssetQuality == ImmichAssetQuality.ORIGINAL_QUALITY
        } else {
            it.immichAssetQuality != ImmichAssetQuality.NONE
        }
    }.toHashSet()

    // When photo search tools are on and KeepSafe is off, only assets of type PHOTO stay in the
    // upload list.
    val isPhotoSearchToolsEnabledWithoutKeepSafe =
        prefs.isPhotoSearchToolsEnabled && !isKeepSafeEnabledAfterUploadQueryStarted

    // The instances tested against the set are the same objects that were mutated above. The
    // result is ordered oldest creation first, with ties broken by update time.
    val phoneAssetsToUpload = potentialPhoneAssetsToUpload
        .filter { phoneAsset ->
            phoneAsset !in phoneAssetsAlreadyOnDeviceAndInImmichWithAcceptableQuality
        }
        .filterNot { phoneAsset ->
            isPhotoSearchToolsEnabledWithoutKeepSafe && phoneAsset.assetType != PKAssetType.PHOTO
        }
        .sortedWith(compareBy<PhoneAsset> { it.deviceCreatedAtTimestampSeconds }
            .thenBy { it.deviceUpdatedAtTimestampSeconds })

    logMessage(
        "The `maybeStartUploads()` Immich method successfully finished checking potential " +
                "uploads and found that ${phoneAssetsToUpload.size} out of ${potentialPhoneAssetsToUpload.size} " +
                "pending database assets need to be uploaded."
    )

    // An empty result becomes null, matching the other no-work exits.
    return phoneAssetsToUpload.ifEmpty { null }
}

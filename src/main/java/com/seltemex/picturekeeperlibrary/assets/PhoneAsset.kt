package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri
import com.seltemex.picturekeeperlibrary.utils.ImmichAssetQuality
import com.seltemex.picturekeeperlibrary.utils.PKAssetSource

/**
 * An asset to be copied: a file on the phone (from MediaStore, a picker, a share or a photo tool)
 * or, through the subclasses, a Google Photos or Google Drive item. Besides what every asset has,
 * it carries the backup bookkeeping (already backed up, copy-progress weight) and the Immich
 * bookkeeping, which the upload steps fill in place as they learn it.
 */
open class PhoneAsset(
    uri: Uri,
    relativeOrFullPath: String,
    assetName: String,
    albumName: String,
    assetType: PKAssetType,
    /** Where the asset came from; null where the caller didn't say. */
    val assetSource: PKAssetSource?,
    fileSize: Long,
    isDirectory: Boolean,
    creationTimestamp: Long,
    modificationTimestamp: Long,
    /** The MediaStore volume the asset was read from, e.g. "external_primary"; null elsewhere. */
    val volumeName: String?
) : PKAsset(
    uri,
    relativeOrFullPath,
    assetName,
    albumName,
    null,
    assetType,
    fileSize,
    isDirectory,
    creationTimestamp,
    modificationTimestamp
) {

    /**
     * For a file queued from a URI or a file path rather than found by the library scan, so it
     * has no recorded source or MediaStore volume.
     */
    constructor(
        uri: Uri,
        relativeOrFullPath: String,
        assetName: String,
        albumName: String,
        assetType: PKAssetType,
        fileSize: Long,
        isDirectory: Boolean,
        creationTimestamp: Long,
        modificationTimestamp: Long
    ) : this(
        uri,
        relativeOrFullPath,
        assetName,
        albumName,
        assetType,
        null,
        fileSize,
        isDirectory,
        creationTimestamp,
        modificationTimestamp,
        null
    )

    /** Set when the transfer log shows the asset was copied before, so the user can be told. */
    var isAssetAlreadyBackedUp: Boolean = false

    /** This asset's share of the copy-phase progress, set when it is queued for the copier. */
    var weightedProgressValue: Int = 0

    /**
     * The id this phone gives the asset on the Immich server. A MediaStore asset is named by its
     * volume and MediaStore row id, which stay the same while the file does; anything else by its
     * path.
     */
    var immichDeviceAssetId: String =
        if (volumeName != null) "$volumeName-${uri.lastPathSegment}" else relativeOrFullPath

    /** The asset's id on the Immich server, once known from the database or the server. */
    var immichAssetTableId: String? = null

    /** The asset's checksum as Immich knows it, once computed or learned from the server. */
    var immichChecksum: String? = null

    /** The id of the device that uploaded the asset, as the database recorded it. */
    var immichDeviceId: String? = null

    /** The quality of the copy on the Immich server; NONE until one is known. */
    var immichAssetQuality: ImmichAssetQuality = ImmichAssetQuality.NONE

    /** The creation time in whole seconds, the unit the Immich upload order is kept in. */
    val deviceCreatedAtTimestampSeconds: Long
        get() = creationTimestamp / 1000

    /** The modification time in whole seconds. */
    val deviceUpdatedAtTimestampSeconds: Long
        get() = modificationTimestamp / 1000
}

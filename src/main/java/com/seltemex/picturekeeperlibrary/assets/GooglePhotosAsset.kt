package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri
import com.seltemex.picturekeeperlibrary.utils.PKAssetSource

/**
 * A media item the user picked in the Google Photos picker. It is not downloaded until it is
 * copied: [baseUrl] gets "=d" (or "=dv" for a video) for the file and "=wW-hH" for a thumbnail.
 * Its size is 0 until the download reports it. mediaName ("Google Photos from 2021") is the album
 * it is filed under.
 */
class GooglePhotosAsset(
    assetType: PKAssetType,
    mediaName: String,
    fileName: String,
    currentPickingSessionId: String,
    fileSizeBytes: Long,
    creationTimeMillis: Long,
    val baseUrl: String
) : PhoneAsset(
    Uri.parse(baseUrl),
    "$mediaName/$fileName",
    fileName,
    mediaName,
    assetType,
    PKAssetSource.GOOGLE_PHOTOS_PICKER,
    fileSizeBytes,
    false,
    creationTimeMillis,
    creationTimeMillis,
    null
) {
    /** The picked item's id, which the transfer log keeps instead of a path. */
    val googlePhotosId: String = currentPickingSessionId
}

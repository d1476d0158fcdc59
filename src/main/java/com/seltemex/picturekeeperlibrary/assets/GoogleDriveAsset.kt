package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri

/**
 * A file in the user's Google Drive. Its uri is the thumbnail link; the file itself is reached by
 * [googleDriveId] (exported first when [mimeType] is a Google Workspace type). Its path is only
 * known once every folder has been listed, so [fullPathParentNames] starts null and is filled in
 * later, together with the path and album name.
 */
class GoogleDriveAsset(
    uri: Uri,
    name: String,
    assetType: PKAssetType,
    val googleDriveId: String,
    val parentDirectoryGoogleDriveId: String,
    /** The folder names above the file joined into a path, e.g. "Google Drive/Photos/Trips". */
    var fullPathParentNames: String?,
    thumbnailLink: String?,
    val mimeType: String,
    creationTimestamp: Long,
    modificationTimestamp: Long
) : PhoneAsset(
    uri,
    name,
    name,
    fullPathParentNames ?: "",
    assetType,
    null,
    0,
    false,
    creationTimestamp,
    modificationTimestamp,
    null
)

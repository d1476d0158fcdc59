package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.seltemex.picturekeeperlibrary.ui.App

/**
 * The root directory of the drive, as the granted SAF tree gives it. Unlike the other drive
 * assets it can be opened as a file descriptor, whose file system statistics are those of the
 * whole drive, which is how PKDrive reads the drive's free space and capacity.
 */
class DocumentAsset(
    uri: Uri,
    documentId: String,
    assetName: String,
    modificationTimestamp: Long
) : UsbAsset(
    uri,
    getRelativePathForDocumentId(documentId),
    assetName,
    assetName,
    null,
    PKAssetType.DIRECTORY,
    0,
    true,
    modificationTimestamp,
    modificationTimestamp,
    false,
    documentId
) {

    /**
     * A read-only descriptor of the root directory, or null when the provider gives none. The
     * caller closes it.
     */
    fun getParcelFileDescriptor(): ParcelFileDescriptor? =
        App.appContext.contentResolver.openFileDescriptor(uri, "r")
}

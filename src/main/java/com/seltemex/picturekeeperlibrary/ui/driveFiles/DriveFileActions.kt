package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.getMimeType
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.logging.logSharingProblemInDriveFileFragmentEventToFirebase

/*
 * What the drive-files list and the full-screen viewer both do with the drive's files: find them
 * in the drive scan's tree, share them and show their file info.
 */

/**
 * Fragment-result key by which the viewer tells the drive-files list beneath it that it deleted
 * files from the drive, so the list is built again from the drive scan's tree.
 */
const val DRIVE_FILES_DELETED_RESULT_KEY = "driveFilesDeleted"

/**
 * The asset at [relativePath] (relative to the drive root, "" for the root) in the tree the drive
 * scan read, or null when the drive isn't scanned or the tree has no such asset. Names compare
 * ignoring case, as the drive's file system does. Only the tree in memory is read, so this is
 * quick enough for the main thread; the drive itself may have lost the file since.
 */
fun findCachedDriveAsset(relativePath: String): UsbAsset? {
    var asset: UsbAsset = PKDrive.instance.rootDirectory ?: return null
    if (relativePath.isEmpty()) return asset
    for (segment in relativePath.split("/")) {
        asset = asset.files.firstOrNull { it.assetName.equals(segment, true) } as? UsbAsset ?: return null
    }
    return asset
}

/**
 * The drive file as the viewer and the photo tools take it: read straight from the drive.
 */
fun UsbAsset.toSwipeableAsset(): SwipeableAsset =
    SwipeableAsset(uri.toString(), relativeOrFullPath, true)

/**
 * The file type as the file info screen shows it; "Photo" and "Video" are also what that screen
 * checks to pick its placeholder and to look for a GPS position.
 */
fun fetchFileTypeString(assetType: PKAssetType): String = when (assetType) {
    PKAssetType.PHOTO -> "Photo"
    PKAssetType.VIDEO -> "Video"
    PKAssetType.CONTACT -> "Contact"
    PKAssetType.MUSIC -> "Music"
    PKAssetType.DOCUMENT -> "Document"
    PKAssetType.DIRECTORY -> "Folder"
    PKAssetType.OTHER -> "File"
}

/**
 * Hands the drive files to another app through the system's share sheet, with read access to
 * each. A file type that all of them share is named; mixed files go as any type. When no app can
 * take them, or the drive's provider refuses the grant, the user is told and the problem logged.
 */
fun shareDriveFiles(fragment: BaseFragment, swipeableAssets: List<SwipeableAsset>) {
    if (swipeableAssets.isEmpty()) return
    val uris = ArrayList(swipeableAssets.map { Uri.parse(it.uriString) })
    val mimeTypes = swipeableAssets.map { getMimeType(it.relativePath.substringAfterLast('/')) }.distinct()
    val mimeType = mimeTypes.singleOrNull()
        ?: mimeTypes.map { it.substringBefore('/') }.distinct().singleOrNull()?.let { "$it/*" }
        ?: "*/*"

    val shareIntent = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
    }
    shareIntent.type = mimeType
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    try {
        fragment.startActivity(
            Intent.createChooser(shareIntent, fragment.getString(R.string.drive_files_share_chooser_title))
        )
    } catch (exception: Exception) {
        // ActivityNotFoundException when nothing can take the files, SecurityException when the
        // grant is refused.
        logSharingProblemInDriveFileFragmentEventToFirebase(
            "Sharing ${uris.size} drive files of type $mimeType failed: ${exception.stackTraceToString()}"
        )
        Toast.makeText(fragment.requireContext(), R.string.drive_files_share_failed, Toast.LENGTH_SHORT).show()
    }
}

/**
 * What the file info screen reads (under the result key "fileInfoData"): for one file its type,
 * folder and dates, for several their count; the preview is the first file and the size is the
 * sum of all.
 */
fun fetchFileInfoBundle(assets: List<UsbAsset>): Bundle {
    val firstAsset = assets.first()
    return bundleOf(
        "uriString" to firstAsset.uri.toString(),
        "fileCount" to assets.size,
        "relativePath" to firstAsset.relativeOrFullPath.substringBeforeLast('/', ""),
        "creationDateTimestamp" to firstAsset.creationTimestamp,
        "modificationDateTimestamp" to firstAsset.modificationTimestamp,
        "fileType" to fetchFileTypeString(firstAsset.assetType),
        "fileSizeString" to fetchUserFormattedFileSize(assets.sumOf { it.fileSize })
    )
}

/**
 * Opens the file info screen on [assets]. The result is set first: the screen reads it as soon as
 * it listens for it.
 */
fun openDriveFileInfo(fragment: BaseFragment, mainViewModel: MainViewModel, assets: List<UsbAsset>) {
    if (assets.isEmpty()) return
    fragment.setFragmentResult("fileInfoData", fetchFileInfoBundle(assets))
    mainViewModel.addFragment(ViewFileInfoFragment())
}

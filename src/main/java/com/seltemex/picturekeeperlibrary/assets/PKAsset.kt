package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri
import com.seltemex.picturekeeperlibrary.R
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What every file or directory the app lists, selects or copies has in common, wherever it lives:
 * on the phone or in a cloud (PhoneAsset and its Google subclasses) or on the drive (UsbAsset).
 *
 * relativeOrFullPath is the path the asset is known by: relative to the drive root for a drive
 * asset, the full path (or the path in a cloud) for a phone asset. albumName is the name of the
 * folder or album it sits in.
 */
abstract class PKAsset(
    val uri: Uri,
    var relativeOrFullPath: String,
    val assetName: String,
    var albumName: String,
    val parentAsset: PKAsset?,
    val assetType: PKAssetType,
    var fileSize: Long,
    val isDirectory: Boolean,
    var creationTimestamp: Long,
    var modificationTimestamp: Long
) {

    /**
     * The children of a directory, filled by the drive scan and kept in step by the create and
     * delete methods of UsbAsset. The scan fills it off the main thread while screens read it, so
     * the list is copy-on-write. A file's list stays empty.
     */
    val files: CopyOnWriteArrayList<PKAsset> = CopyOnWriteArrayList()

    private var selected = false

    /** Whether the user picked this asset in a select-files list. */
    open fun isSelected(): Boolean = selected

    open fun setSelected(value: Boolean) {
        selected = value
    }

    /**
     * The number of files under this directory, at any depth. Directories themselves are not
     * counted, so a directory holding only empty folders counts 0.
     */
    val directoryFileCount: Int
        get() = files.sumOf { if (it.isDirectory) it.directoryFileCount else 1 }

    /**
     * How many of the files counted by [directoryFileCount] are selected, so a list can show a
     * directory as unselected, partly selected or fully selected.
     */
    val selectedAssetsCount: Int
        get() = files.sumOf {
            when {
                it.isDirectory -> it.selectedAssetsCount
                it.isSelected() -> 1
                else -> 0
            }
        }

    /**
     * What a small thumbnail row loads through Glide: the asset itself for photos and videos, and
     * a document icon for every other kind, which has no picture of its own.
     */
    val smallThumbnailResource: Any
        get() = when (assetType) {
            PKAssetType.PHOTO, PKAssetType.VIDEO -> uri
            else -> R.drawable.ic_document
        }
}

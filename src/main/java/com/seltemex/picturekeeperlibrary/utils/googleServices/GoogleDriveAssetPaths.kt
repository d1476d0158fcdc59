package com.seltemex.picturekeeperlibrary.utils.googleServices

import com.seltemex.picturekeeperlibrary.assets.GoogleDriveAsset
import java.io.File

/**
 * Fills in a Drive file's place once every folder has been listed: the folders
 * ["Google Drive", "Photos", "Trips"] give the parent names "Google Drive/Photos/Trips", the path
 * "Google Drive/Photos/Trips/<name>" and the album "Trips". The list always holds at least the
 * top folder, so last() has an element.
 */
fun GoogleDriveAsset.setFullPathParentNamesAndAlbumName() {
    val pathNames = fetchCompletePathInfoForFile(this)
    val parentNames = pathNames.joinToString(File.separator)
    fullPathParentNames = parentNames
    relativeOrFullPath = "$parentNames${File.separator}$assetName"
    albumName = pathNames.last()
}

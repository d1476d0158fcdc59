/*
 * Models a file or directory on a USB drive reached through Android's DocumentsContract storage
 * framework, keeping each directory's children in the inherited files list as a cache. Path
 * lookups start at PKDrive.instance.rootDirectory and walk one segment at a time, and each step
 * checks both the drive (a child-documents query) and the cache through findAssetInThisDirectory.
 * Creation calls DocumentsContract.createDocument and appends the new asset to its parent's files.
 * Deletion removes the asset from its parent's files and can subtract its size from DriveData. If
 * drive and cache disagree while a backup is in progress, the root directory is cleared, the drive
 * is reported as not connected, and the lookup yields Conflict.
 */
package com.seltemex.picturekeeperlibrary.assets

import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.FlatViewAsset
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.fetchCorrectedAssetNameForDocumentsContract
import com.seltemex.picturekeeperlibrary.utils.getMimeType
import com.seltemex.picturekeeperlibrary.utils.gridAssetReverseCreationDateComparator
import com.seltemex.picturekeeperlibrary.utils.isAudioFile
import com.seltemex.picturekeeperlibrary.utils.isContactsFile
import com.seltemex.picturekeeperlibrary.utils.isDocumentFile
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.isVideoFile
import com.seltemex.picturekeeperlibrary.utils.logging.logConcurrencyBugEventToFirebase
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logNonMatchingAssetEvent
import java.io.FileNotFoundException
import java.io.OutputStream
import java.util.Calendar
import kotlin.properties.Delegates

/**
 * A drive-side asset. documentId is the provider's document id; the companion derives relative
 * paths from ids of this form.
 */
open class UsbAsset(
    uri: Uri,
    relativeOrFullPath: String,
    assetName: String,
    albumName: String,
    parentAsset: UsbAsset?,
    assetType: PKAssetType,
    fileSize: Long,
    isDirectory: Boolean,
    creationTimestamp: Long,
    modificationTimestamp: Long,
    isSelected: Boolean,
    val documentId: String?
) : PKAsset(
    uri,
    relativeOrFullPath,
    assetName,
    albumName,
    parentAsset,
    assetType,
    fileSize,
    isDirectory,
    creationTimestamp,
    modificationTimestamp
), FlatViewAsset {

    companion object {
        /**
         * Resolves a slash-separated path below the drive root, optionally creating missing
         * pieces. For example, "DCIM/2020" with createIfNotExist and isDirectory set splits into
         * ["DCIM","2020"]. DCIM is found or created and becomes the target. Then 2020 is created,
         * its segment is replaced by the created name, and the next pass finds and returns it. Any
         * throwable, including a Conflict, is caught and gives null.
         */
        fun getAssetAtRelativePath(
            relativePath: String,
            createIfNotExist: Boolean,
            isDirectory: Boolean,
            showLog: Boolean = true
        ): UsbAsset? {
            try {
                if (showLog) {
                    logMessage("UsbAsset", "Getting asset at: $relativePath")
                }
                val splitRelativePaths = relativePath.split("/").toMutableList()
                // With no root directory loaded, nothing can be resolved, so null is returned
                // before any drive access.
                var targetAsset = PKDrive.instance.rootDirectory ?: return null

                // An empty path would otherwise split into one empty segment and be looked up as a
                // child named "".
                if (relativePath.isEmpty() && isDirectory) {
                    return targetAsset
                }

                while (splitRelativePaths.isNotEmpty()) {
                    val findAssetState = targetAsset.findAssetInThisDirectory(splitRelativePaths.first())
                    val fetchedAsset = when(findAssetState) {
                        is FindAssetState.Match -> findAssetState.usbAsset
                        FindAssetState.Conflict -> throw Throwable("findAssetInThisDirectory() found a Conflict")
                    }
                    // On the last segment the segment is kept, under the created name, after
                    // creating it, so the next pass finds and returns the new asset.
                    if (splitRelativePaths.size == 1) {
                        if (fetchedAsset != null) {
                            return fetchedAsset
                        } else if (!createIfNotExist) {
                            return null
                        } else if (isDirectory) {
                            // createSubdirectoryInThisDirectory returns the existing cached
                            // directory when one matches, and null on a Conflict, which ends the
                            // lookup with null.
                            splitRelativePaths[0] = targetAsset.createSubdirectoryInThisDirectory(splitRelativePaths.first())?.assetName ?: return null
                        } else {
                            // Creates an empty file stamped with the current time. The create call
                            // deletes any same-named file first.
                            splitRelativePaths[0] = targetAsset.createAssetInThisDirectoryAsset(
                                splitRelativePaths.first(),
                                0,
                                System.currentTimeMillis()
                            )?.assetName ?: return null
                        }
                        // Look the newly created asset up again on the next pass
                        continue
                    } else {
                        if (fetchedAsset == null && createIfNotExist){
                            // If creation returns null, the non-null assertion throws. The outer
                            // catch turns that into a null result.
                            targetAsset = targetAsset.createSubdirectoryInThisDirectory(splitRelativePaths.first())!!
                        } else if (fetchedAsset == null && !createIfNotExist) {
                            return null
                        } else if (fetchedAsset != null) {
                            targetAsset = fetchedAsset
                        } else {
                            return null
                        }
                    }
                    // Only intermediate segments reach this line. The last segment always returns
                    // or continues, so the loop never ends by running out of segments.
                    splitRelativePaths.removeAt(0)
                }
            } catch (throwable: Throwable) {
                logMessage(TAG, "getAssetAtRelativePath() failed while trying to get asset at relativePath: $relativePath")
                logMessage(TAG, throwable.stackTraceToString())
            }
            // Reached only after an exception has been caught and logged.
            return null
        }

        /**
         * Takes the text after the first colon of a "volume:path" style id, e.g.
         * "ABCD-1234:DCIM/a.jpg" gives "DCIM/a.jpg". An id without a colon throws
         * IndexOutOfBoundsException. A second colon cuts the path short there.
         */
        fun getRelativePathForDocumentId(documentId: String): String {
            val split = documentId.split(":")
            return split[1]
        }

        /**
         * The checks run in order and the first match wins. A directory is always DIRECTORY
         * whatever its name, and an unrecognised file name falls through to OTHER.
         */
        fun fetchAssetTypeGivenName(usbAssetName: String, isDirectory: Boolean): PKAssetType {
            return when {
                isDirectory -> PKAssetType.DIRECTORY
                isImageFile(usbAssetName) -> PKAssetType.PHOTO
                isVideoFile(usbAssetName) -> PKAssetType.VIDEO
                isDocumentFile(usbAssetName) -> PKAssetType.DOCUMENT
                isContactsFile(usbAssetName) -> PKAssetType.CONTACT
                isAudioFile(usbAssetName) -> PKAssetType.MUSIC
                else -> PKAssetType.OTHER
            }
        }
    }

    /**
     * Delegates.notNull throws if either value is read before it is set. The init block below sets
     * both during construction.
     */
    var startOfCreationDayTimestamp by Delegates.notNull<Long>()
    var startOfModificationDayTimestamp by Delegates.notNull<Long>()

    init {
        setStartOfDayTimestamps()
    }

    /**
     * Truncates both timestamps to local midnight using the device's default time zone. For
     * example, a creation time of 14:35:20.123 becomes 00:00:00.000 on the same local date.
     * Calling this again recomputes both values from the current timestamps.
     */
    fun setStartOfDayTimestamps() {
        val topOfDayCalendar = Calendar.getInstance()

        topOfDayCalendar.timeInMillis = creationTimestamp
        topOfDayCalendar.set(Calendar.HOUR_OF_DAY, 0)
        topOfDayCalendar.set(Calendar.MINUTE, 0)
        topOfDayCalendar.set(Calendar.SECOND, 0)
        topOfDayCalendar.set(Calendar.MILLISECOND, 0)
        startOfCreationDayTimestamp = topOfDayCalendar.timeInMillis

        topOfDayCalendar.timeInMillis = modificationTimestamp
        topOfDayCalendar.set(Calendar.HOUR_OF_DAY, 0)
        topOfDayCalendar.set(Calendar.MINUTE, 0)
        topOfDayCalendar.set(Calendar.SECOND, 0)
        topOfDayCalendar.set(Calendar.MILLISECOND, 0)
        startOfModificationDayTimestamp = topOfDayCalendar.timeInMillis
    }

    /**
     * Used only for files. A directory's selection is derived from its children.
     */
    private var isSelected = isSelected

    /**
     * A directory counts as selected if any descendant file is selected, checked recursively. An
     * empty directory therefore reads as unselected even after setSelected(true).
     */
    override fun isSelected(): Boolean {
        return if (isDirectory) {
            // If any children are selected, consider this directory selected
            files.any { it.isSelected() }
        } else {
            isSelected
        }
    }

    /**
     * Setting a directory pushes the value down to every descendant, so selecting or clearing a
     * folder covers its whole subtree.
     */
    override fun setSelected(value: Boolean) {
        isSelected = value
        if (isDirectory) {
            files.forEach { file -> file.setSelected(value) }
        }
    }

    /**
     * Creates a file in this directory and caches it, returning null if this asset is not a
     * directory. A same-named entry (case-insensitive) is deleted first. It throws on a Conflict,
     * on a null result from createDocument, or when the provider stores the file under a different
     * path.
     */
    fun createAssetInThisDirectoryAsset(
        fileName: String,
        fileSize: Long,
        creationTimestamp: Long
    ): UsbAsset? {
        // The sync file is created often, so its create messages are skipped to keep the log
        // readable.
        val syncString = App.appContext.getString(R.string.drive_sync_file)
        if (fileName != syncString) {
            logMessage(TAG, "Creating UsbAsset on drive at: $relativeOrFullPath/$fileName")
        }
        if (!isDirectory) {
            logMessage(
                "UsbAsset",
                "Exiting createAssetInThisDirectoryAsset() because we're trying to create an asset in a non-directory."
            )
            return null
        }

        // The corrected name is used for lookup, creation and the cached asset. The log lines use
        // the name as passed in.
        val correctedAssetName = fetchCorrectedAssetNameForDocumentsContract(fileName)
        when (val findAssetState = findAssetInThisDirectory(correctedAssetName)) {
            is FindAssetState.Match -> findAssetState.usbAsset?.deleteThisAsset()
            FindAssetState.Conflict -> throw Throwable("findAssetInThisDirectory() found a Conflict")
        }

        val newDocumentUri =
            DocumentsContract.createDocument(App.appContext.contentResolver, uri, getMimeType(correctedAssetName), correctedAssetName)!!
        val newDocumentId = DocumentsContract.getDocumentId(newDocumentUri)

        val createdDocumentRelativePath = getRelativePathForDocumentId(newDocumentId)

        // The provider may store the document under a different path. The comparison is exact and
        // case-sensitive; the drive's root has an empty path, so nothing stands before its files.
        if ((relativeOrFullPath + "/" + correctedAssetName).trimStart('/') != createdDocumentRelativePath) {
            val mismatchException = Exception("Relative path of created document doesn't match expected value. Expected: ${this.relativeOrFullPath + "/" + correctedAssetName}, Actual: $createdDocumentRelativePath")
            // The mismatch is reported remotely before it is thrown to the caller.
            logConcurrencyBugEventToFirebase("Throwable message: ${mismatchException.message}, throwable stack trace: ${mismatchException.stackTraceToString()}")
            throw mismatchException
        }

        // A new file takes this directory's assetName as its albumName, whereas a new subdirectory
        // inherits this directory's albumName. Its modification time is now, and its creation time
        // is as passed.
        val newDriveAsset = UsbAsset(
            newDocumentUri,
            createdDocumentRelativePath,
            correctedAssetName,
            assetName,
            this,
            fetchAssetTypeGivenName(correctedAssetName, false),
            fileSize,
            false,
            creationTimestamp,
            System.currentTimeMillis(),
            false,
            newDocumentId
        )
        // Caching the asset keeps drive and cache in agreement, so later lookups of this name
        // return Match rather than Conflict.
        files.add(newDriveAsset)
        if (fileName != syncString) {
            logMessage(TAG, "Created UsbAsset on drive at: $relativeOrFullPath/$fileName")
        }
        return newDriveAsset
    }

    @Throws(FileNotFoundException::class)
    fun createSubdirectoryInThisDirectory(directoryName: String): UsbAsset? {
        val correctedDirectoryName = fetchCorrectedAssetNameForDocumentsContract(directoryName)
        // This message is written before the directory check, so it also appears for calls that
        // then return null.
        logMessage(TAG, "Creating directory on drive at: $relativeOrFullPath/$correctedDirectoryName")

        if (!isDirectory) {
            logMessage(
                "UsbAsset",
                "Exiting createSubdirectoryInThisDirectory() because we're trying to create a directory in a non-directory."
            )
            return null
        }

        val matchingAssetInfo = findAssetInThisDirectory(correctedDirectoryName)
        val matchingAssetInCache = when(matchingAssetInfo) {
            is FindAssetState.Match -> matchingAssetInfo.usbAsset
            FindAssetState.Conflict -> return null
        }

        // A new directory starts with size 0, with both timestamps set to the same current time.
        return if (matchingAssetInCache == null) {
            val newDirectoryUri =
                DocumentsContract.createDocument(App.appContext.contentResolver, uri, DocumentsContract.Document.MIME_TYPE_DIR, correctedDirectoryName)!!
            val newDocumentId = DocumentsContract.getDocumentId(newDirectoryUri)

            val createdDocumentRelativePath = getRelativePathForDocumentId(newDocumentId)

            val now = System.currentTimeMillis()
            val newDriveAsset = UsbAsset(
                newDirectoryUri,
                createdDocumentRelativePath,
                correctedDirectoryName,
                albumName,
                this,
                fetchAssetTypeGivenName(correctedDirectoryName, true),
                0,
                true,
                now,
                now,
                false,
                newDocumentId
            )
            files.add(newDriveAsset)
            newDriveAsset
        } else {
            logMessage(TAG, "Directory already exists on drive at: $relativeOrFullPath/$correctedDirectoryName")
            matchingAssetInCache
        }
    }

    /**
     * Depth-first flattening of every file below directoryAsset, in the order of each files list,
     * with directories left out. Each child is cast to UsbAsset, so any other PKAsset subtype in
     * the tree throws ClassCastException.
     */
    fun fetchRecursiveAssetsWithoutDirectoriesUnsorted(
        directoryAsset: UsbAsset = this
    ): ArrayList<UsbAsset> {
        val returnList = arrayListOf<UsbAsset>()

        directoryAsset.files.forEach { asset ->
            if (asset.isDirectory) {
                returnList.addAll(
                    fetchRecursiveAssetsWithoutDirectoriesUnsorted(asset as UsbAsset)
                )
            } else {
                returnList.add(asset as UsbAsset)
            }
        }
        return returnList
    }

    // removes directories which are empty from list of assets
    fun fetchShallowAssetsSortedByCreationDate(): ArrayList<UsbAsset> {
        // Only direct children are considered. Directories are kept when directoryFileCount is
        // above zero, and files are always kept.
        val returnList = arrayListOf<UsbAsset>()
        files.forEach { file ->
            if (file.isDirectory) {
                if (file.directoryFileCount > 0) {
                    returnList.add(file as UsbAsset)
                }
            } else {
                returnList.add(file as UsbAsset)
            }
        }

        // The list is sorted in place with the shared grid comparator before it is returned.
        returnList.sortWith(gridAssetReverseCreationDateComparator)
        return returnList
    }

    /**
     * Same recursive walk as the flattening above, but keeps only files whose assetType is PHOTO.
     * The default argument lets the method recurse into itself.
     */
    fun fetchRecursiveUnsortedPhotoAssets(
        directoryAsset: UsbAsset = this
    ): List<UsbAsset> {
        val returnList = mutableListOf<UsbAsset>()

        directoryAsset.files.forEach { asset ->
            if (asset.isDirectory) {
                returnList.addAll(
                    fetchRecursiveUnsortedPhotoAssets(asset as UsbAsset)
                )
            } else if (asset.assetType == PKAssetType.PHOTO) {
                returnList.add(asset as UsbAsset)
            }
        }
        return returnList
    }

    /**
     * Recursive walk keeping only VIDEO files.
     */
    fun fetchRecursiveUnsortedVideoAssets(
        directoryAsset: UsbAsset = this
    ): List<UsbAsset> {
        val returnList = mutableListOf<UsbAsset>()

        directoryAsset.files.forEach { asset ->
            if (asset.isDirectory) {
                returnList.addAll(
                    fetchRecursiveUnsortedVideoAssets(asset as UsbAsset)
                )
            } else if (asset.assetType == PKAssetType.VIDEO) {
                returnList.add(asset as UsbAsset)
            }
        }
        return returnList
    }

    /**
     * Recursive walk keeping only CONTACT files.
     */
    fun fetchRecursiveUnsortedContactAssets(
        directoryAsset: UsbAsset = this
    ): List<UsbAsset> {
        val returnList = mutableListOf<UsbAsset>()

        directoryAsset.files.forEach { asset ->
            if (asset.isDirectory) {
                returnList.addAll(
                    fetchRecursiveUnsortedContactAssets(asset as UsbAsset)
                )
            } else if (asset.assetType == PKAssetType.CONTACT) {
                returnList.add(asset as UsbAsset)
            }
        }
        return returnList
    }

    /**
     * Recursive walk keeping only MUSIC files.
     */
    fun fetchRecursiveUnsortedMusicAssets(
        directoryAsset: UsbAsset = this
    ): List<UsbAsset> {
        val returnList = mutableListOf<UsbAsset>()

        directoryAsset.files.forEach { asset ->
            if (asset.isDirectory) {
                returnList.addAll(
                    fetchRecursiveUnsortedMusicAssets(asset as UsbAsset)
                )
            } else if (asset.assetType == PKAssetType.MUSIC) {
                returnList.add(asset as UsbAsset)
            }
        }
        return returnList
    }

    /**
     * Recursive walk keeping PHOTO and VIDEO files together, in tree order rather than grouped by
     * type.
     */
    fun fetchRecursiveUnsortedMediaAssets(
        directoryAsset: UsbAsset = this
    ): List<UsbAsset> {
        val returnList = mutableListOf<UsbAsset>()

        directoryAsset.files.forEach { asset ->
            if (asset.isDirectory) {
                returnList.addAll(
                    fetchRecursiveUnsortedMediaAssets(asset as UsbAsset)
                )
            } else if (asset.assetType == PKAssetType.PHOTO
                || asset.assetType == PKAssetType.VIDEO) {
                returnList.add(asset as UsbAsset)
            }
        }
        return returnList
    }

    /**
     * Returns Conflict if the drive and the cache disagree about the asset while a backup is in progress,
     * otherwise a Match holding the cached asset, or null if it is missing from the drive or the cache.
     */
    fun findAssetInThisDirectory(fileName: String): FindAssetState {
        // The drive is queried on every call, matching names without regard to case. For example,
        // "Img.jpg" matches "IMG.JPG".
        val isAssetOnUsbDrive = isAssetInThisDirectoryOnUsbDrive(fileName)
        var matchingAssetInCache: UsbAsset? = null
        // any stops at the first case-insensitive name match, so matchingAssetInCache holds that
        // first match. It holds the asset only when the drive also has the name, and otherwise
        // stays null.
        val isAssetInCache = files.any { asset ->
            matchingAssetInCache = if (asset.assetName.equals(fileName, true)) {
                if (isAssetOnUsbDrive) {
                    asset as UsbAsset
                } else {
                    null
                }
            } else {
                null
            }
            asset.assetName.equals(fileName, true)
        }

        // A disagreement outside an in-progress backup is not reported. It yields Match(null) when
        // the drive lacks the file, or Match with the cached asset when the cache lacks it but the
        // drive has it.
        if (isAssetOnUsbDrive != isAssetInCache && BackupData.instance.backupStatus == BackupData.BackupStatus.IN_PROGRESS) {
            logNonMatchingAssetEvent(
                "isAssetOnUsbDrive: " + isAssetOnUsbDrive +
                        ", isAssetInCache: " + isAssetInCache +
                        ", expected relativePath: $relativeOrFullPath/$fileName"
            )

            // With the root cleared, getAssetAtRelativePath returns null until a root directory is
            // set again.
            PKDrive.instance.rootDirectory = null
            val isDriveMounted = PKDrive.instance.isDriveConnected
            PKDrive.instance.noDriveConnected(isDriveMounted)

            return FindAssetState.Conflict
        }

        return FindAssetState.Match(matchingAssetInCache)
    }

    /**
     * Lists the children of this document through the tree URI, so uri must be a document URI from
     * a granted tree. Any query failure or null cursor counts as not found.
     */
    private fun isAssetInThisDirectoryOnUsbDrive(fileName: String): Boolean {
        // return if asset already exists, ignoring case
        var cursor: Cursor? = null
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
            DocumentsContract.getDocumentId(uri))

        return try {
            cursor = App.appContext.contentResolver.query(childrenUri, null, null, null, null)
            cursor?.let {
                while (it.moveToNext()) {
                    val existingName = it.getString(
                        it.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                    )
                    if (existingName.equals(fileName, ignoreCase = true)) {
                        // The cursor is closed before the early return, because the close below is
                        // skipped on this path.
                        it.close()
                        return true
                    }
                }
            }
            cursor?.close()
            false
        } catch (throwable: Throwable) {
            logMessage(TAG, "Failed query: ${throwable.stackTraceToString()}",)
            cursor?.close()
            false
        }
    }

    /**
     * Deletes the document from the drive and returns whether the provider reported success. An
     * exception gives false and leaves the cache and DriveData unchanged.
     */
    fun deleteThisAsset(subtractSizeFromDriveData: Boolean = true) : Boolean {
        var wasDeletionSuccessful = false
        try {
            wasDeletionSuccessful = DocumentsContract.deleteDocument(App.appContext.contentResolver, uri)
        } catch (e: Exception){
            logMessage(TAG, "Deletion failed for asset at: $relativeOrFullPath due to exception: ${e.stackTraceToString()}")
            return false
        }

        // The parent's cache is updated only after a successful delete, keeping it in step with
        // the drive for later lookups.
        if (parentAsset != null && wasDeletionSuccessful) {
            val usbParentAsset = parentAsset as UsbAsset
            usbParentAsset.files.remove(this)
        }

        // Sizes are subtracted only for files. Deleting a directory leaves DriveData unchanged for
        // its contents. For example, deleting a 5,000,000-byte video lowers videoSize by
        // 5,000,000. Contacts, music and documents all count toward otherSize.
        if (wasDeletionSuccessful && !isDirectory && subtractSizeFromDriveData) {
            if (isVideoFile(assetName)) {
                DriveData.instance.videoSize -= fileSize
            } else if (isImageFile(assetName)) {
                DriveData.instance.photoSize -= fileSize
            } else {
                DriveData.instance.otherSize -= fileSize
            }
        }

        return wasDeletionSuccessful
    }

    @Throws(FileNotFoundException::class)
    fun getOutputStream(): OutputStream = App.appContext.contentResolver.openOutputStream(uri)!!
}

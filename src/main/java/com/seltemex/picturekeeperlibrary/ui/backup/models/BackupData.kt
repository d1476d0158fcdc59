/*
 * Holds the state of one backup run in a single shared instance: the queued assets sorted by type
 * into thread-safe lists, byte and item counters, and a weighted progress total. Assets enter
 * through four add methods. addAssetToBackupData adds byte sizes but no weight or count. The Uri,
 * file and Google Photos adds give each asset a weight and increment assetsToCopy. Every add only
 * appends, so resetBackupData must run before a new run is filled.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.assets.GoogleDriveAsset
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.PKAssetSource
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.isAudioFile
import com.seltemex.picturekeeperlibrary.utils.isDocumentFile
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.isVideoFile
import com.seltemex.picturekeeperlibrary.utils.googleServices.DirectoryContainer
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import com.seltemex.picturekeeperlibrary.utils.FIVE_MB_IN_BYTES
import com.seltemex.picturekeeperlibrary.utils.ONE_HUNDRED_MB_IN_BYTES
import com.seltemex.picturekeeperlibrary.utils.ONE_MB_IN_BYTES
import com.seltemex.picturekeeperlibrary.utils.TWENTY_FIVE_MB_IN_BYTES

@Suppress("MemberVisibilityCanBePrivate")
class BackupData private constructor() {
    enum class BackupType {
        INCREMENTAL,
        SELECT_FILES,
        /** Files a photo tool made (editor, scanner, camera, greeting cards), each with its own path on the drive. */
        PHOTO_TOOL,
        /** Items picked in the Google Photos picker, downloaded while they are copied. */
        GOOGLE_PHOTOS,
    }

    enum class BackupStatus {
        INACTIVE,
        IN_PROGRESS,
        FAILURE_LOW_DRIVE_STORAGE,
        FAILURE_LOW_BATTERY,
        FAILURE_DRIVE_DISCONNECTED,
        FAILURE_LOST_CONNECTION,
        FAILURE_UNKNOWN_ERROR,
        FAILURE_IO_ERROR,
        FAILURE_GOOGLE_PHOTOS_API_EXCEPTION,
    }

    var backupType = BackupType.INCREMENTAL
    var backupStatus = BackupStatus.INACTIVE

    /**
     * lateinit: reading it before some caller assigns it throws
     * UninitializedPropertyAccessException, and nothing in this class assigns it.
     */
    lateinit var directorySet : Set<DirectoryContainer>

    companion object {
        // The constructor is private, so every caller shares this object; the methods that write
        // to instance.backupPhotos and similar therefore touch the same lists as this.
        val instance = BackupData()
    }

    /**
     * Only PHOTO and VIDEO assets add to their own size counter, while totalBackupSizeInBytes
     * grows for every asset passed to addAssetToBackupData.
     */
    var photoCollectionSizeInBytes = AtomicLong(0L)
    var videoCollectionSizeInBytes = AtomicLong(0L)
    var totalBackupSizeInBytes = AtomicLong(0L)

    /**
     * Apart from assetsToCopy, which three of the add methods increment, these counters are only
     * zeroed in this class.
     */
    var bytesToCopy = AtomicLong(0L)
    var bytesCopied = AtomicLong(0L)
    var assetsCopied = AtomicInteger(0)
    var assetsFailed = AtomicInteger(0)
    var assetsToCopy = AtomicInteger(0)
    var assetsSkipped = AtomicInteger(0)

    /**
     * The total is the sum of the weights set by updateWeightedProgressForCopyPhase; the current
     * value is only zeroed here.
     */
    var weightedProgressCurrentValueForCopyPhase = AtomicInteger(0)
    var weightedProgressTotalForCopyPhase = AtomicInteger(0)


    /**
     * The lists are var so resetBackupData can swap in new ones; a caller still holding an old
     * list keeps its old contents.
     */
    var backupPhotos = CopyOnWriteArrayList<PhoneAsset>()
    var backupVideos = CopyOnWriteArrayList<PhoneAsset>()
    var backupDocuments = CopyOnWriteArrayList<PhoneAsset>()
    var backupAudio = CopyOnWriteArrayList<PhoneAsset>()
    var backupContacts = CopyOnWriteArrayList<PhoneAsset>()
    var backupOthers = CopyOnWriteArrayList<PhoneAsset>()

    /**
     * Lists are replaced rather than cleared, and backupType and directorySet are left untouched.
     */
    fun resetBackupData(isStartingBackup: Boolean = false) {
        // Passing true marks the run IN_PROGRESS; the default returns it to INACTIVE.
        backupStatus = if (isStartingBackup) BackupStatus.IN_PROGRESS else BackupStatus.INACTIVE
        backupPhotos = CopyOnWriteArrayList()
        backupVideos = CopyOnWriteArrayList()
        backupDocuments = CopyOnWriteArrayList()
        backupContacts = CopyOnWriteArrayList()
        backupAudio = CopyOnWriteArrayList()
        backupOthers = CopyOnWriteArrayList()

        bytesToCopy.set(0L)
        bytesCopied.set(0L)
        assetsCopied.set(0)
        assetsFailed.set(0)
        assetsToCopy.set(0)
        assetsSkipped.set(0)

        weightedProgressCurrentValueForCopyPhase.set(0)
        weightedProgressTotalForCopyPhase.set(0)

        photoCollectionSizeInBytes.set(0)
        videoCollectionSizeInBytes.set(0)
        totalBackupSizeInBytes.set(0)
    }

    // Cloud assets get a fixed weight; local assets are weighted by file size
    fun updateWeightedProgressForCopyPhase(phoneAsset: PhoneAsset) {
        var weight: Int
        // The cloud check comes first, so a Google Photos or Drive asset weighs 6 whatever its
        // fileSize.
        if (phoneAsset is GooglePhotosAsset || phoneAsset is GoogleDriveAsset) {
            weight = 6
        } else {
            // The bands are inclusive at their upper bound, so a file of exactly ONE_MB_IN_BYTES
            // weighs 1 and one byte more weighs 2; a negative size falls to 16. For example, one
            // cloud item plus two files of ONE_MB_IN_BYTES gives a total of 6+1+1=8.
            weight = when (phoneAsset.fileSize) {
                in 0..ONE_MB_IN_BYTES -> {
                    1
                }

                in ONE_MB_IN_BYTES + 1..FIVE_MB_IN_BYTES -> {
                    2
                }

                in FIVE_MB_IN_BYTES + 1..TWENTY_FIVE_MB_IN_BYTES -> {
                    4
                }

                in TWENTY_FIVE_MB_IN_BYTES + 1..ONE_HUNDRED_MB_IN_BYTES -> {
                    8
                }

                else -> {
                    16
                }
            }
        }
        // The weight is stored on the asset and added to the total, so calling this twice for the
        // same asset counts it twice.
        phoneAsset.weightedProgressValue = weight
        weightedProgressTotalForCopyPhase.addAndGet(weight)
    }

    fun isAssetAlreadyCachedInBackupData(asset : PhoneAsset) : Boolean {
        // Cloud assets are never reported as cached, so duplicates of them are not filtered here.
        if (asset is GooglePhotosAsset || asset is GoogleDriveAsset) {
            return false
        } else {
            // MUSIC is looked up in backupAudio, and OTHER or any unlisted type in backupOthers,
            // matching where addAssetToBackupData puts them.
            val existingCollection = when (asset.assetType) {
                PKAssetType.PHOTO -> {
                    instance.backupPhotos
                }
                PKAssetType.MUSIC -> {
                    instance.backupAudio
                }
                PKAssetType.VIDEO -> {
                    instance.backupVideos
                }
                PKAssetType.DOCUMENT -> {
                    instance.backupDocuments
                }
                PKAssetType.CONTACT-> {
                    instance.backupContacts
                }
                else -> {
                    instance.backupOthers
                }
            }

            // This is a linear scan comparing relativeOrFullPath, so each check costs time
            // proportional to the list size.
            val assetInList = existingCollection.firstOrNull { it.relativeOrFullPath == asset.relativeOrFullPath }
            return assetInList != null
        }
    }

    /**
     * Unlike the other adds, this sets no weight, does not increment assetsToCopy and does no
     * duplicate check; callers pair it with isAssetAlreadyCachedInBackupData.
     */
    fun addAssetToBackupData(asset : PhoneAsset) {
        val collection = when (asset.assetType) {
            PKAssetType.PHOTO -> {
                photoCollectionSizeInBytes.addAndGet(asset.fileSize)
                instance.backupPhotos
            }
            PKAssetType.MUSIC -> {
                instance.backupAudio
            }
            PKAssetType.VIDEO -> {
                videoCollectionSizeInBytes.addAndGet(asset.fileSize)
                instance.backupVideos
            }
            PKAssetType.DOCUMENT -> {
                instance.backupDocuments
            }
            PKAssetType.CONTACT-> {
                instance.backupContacts
            }
            else -> {
                instance.backupOthers
            }
        }
        collection.add(asset)
        totalBackupSizeInBytes.addAndGet(asset.fileSize)
    }

    /**
     * Queues an item picked in the Google Photos picker. Its size is unknown until the download
     * starts, so it takes the fixed cloud weight and adds nothing to the byte totals.
     */
    fun addGooglePhotosAssetToBackup(asset: GooglePhotosAsset) {
        updateWeightedProgressForCopyPhase(asset)
        // Any type other than VIDEO lands in backupPhotos.
        if (asset.assetType == PKAssetType.VIDEO) backupVideos.add(asset) else backupPhotos.add(asset)
        assetsToCopy.incrementAndGet()
    }

    fun addAssetToBackupFromUri(activity: Activity, uri: Uri, isFromCamera : Boolean = false) {
        // Content Uris often have no extension in their path, so the type reported by the content
        // resolver is tried next; if both fail the extension is empty and the asset is typed
        // OTHER.
        var fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.path)
        if (fileExtension.isEmpty()) {
            fileExtension =
                MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(App.appContext.contentResolver.getType(uri))
                    .orEmpty()
        }

        var displayName : String = ""
        var assetSize : Long = 0L
        // The try yields null on success or the caught exception, such as getColumnIndexOrThrow's
        // for a missing column; any other exception propagates to the caller.
        val error = try {
            App.appContext.contentResolver
                .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                .use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                        assetSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE))
                    } else {
                        displayName = ""
                        assetSize = 0L
                    }
                }
            null
        } catch (e: IllegalArgumentException) {
            e
        }

        if (error != null) {
            logMessage("BackupData", "Error encountered while adding a Uri to BackupData: ${error.stackTraceToString()}")
            // runOnUiThread posts the Toast to the main thread, so this method may be called from
            // a background thread; the asset is not queued.
            activity.runOnUiThread { Toast.makeText(activity, "Problem locating file from Advanced Photo Picker", Toast.LENGTH_SHORT).show() }
            return
        }

        var assetType : PKAssetType
        var directoryName : String
        // The first matching check wins, and OTHER shares the "Documents" directory with DOCUMENT.
        if (isImageFile(fileExtension)) {
            assetType = PKAssetType.PHOTO
            directoryName = "Photos"
        } else if (isAudioFile(fileExtension)) {
            assetType = PKAssetType.MUSIC
            directoryName = "Music"
        } else if (isVideoFile(fileExtension)) {
            assetType = PKAssetType.VIDEO
            directoryName = "Video"
        } else if (isDocumentFile(fileExtension)) {
            assetType = PKAssetType.DOCUMENT
            directoryName = "Documents"
        } else {
            assetType = PKAssetType.OTHER
            directoryName = "Documents"
        }

        // Camera captures drop the provider's display name in favour of a timestamped one with the
        // detected extension.
        if (isFromCamera) {
            directoryName = "Camera"
            displayName = "${getFormattedStringForFilename(System.currentTimeMillis())}-camera.$fileExtension"
        }

        // Both timestamps are the time of queueing, not values read from the file.
        val currentTimestamp = System.currentTimeMillis()
        val pickerAsset = PhoneAsset(
            uri,
            uri.path.orEmpty(),
            displayName,
            directoryName,
            assetType,
            assetSize,
            false,
            currentTimestamp,
            currentTimestamp
        )

        updateWeightedProgressForCopyPhase(pickerAsset)
        // CONTACT is never assigned above, so the else branch only takes OTHER.
        when (assetType) {
            PKAssetType.PHOTO -> backupPhotos
            PKAssetType.MUSIC -> backupAudio
            PKAssetType.VIDEO -> backupVideos
            PKAssetType.DOCUMENT -> backupDocuments
            else -> backupOthers
        }.add(pickerAsset)
        assetsToCopy.incrementAndGet()
    }

    /**
     * Always typed PHOTO; the size is read from the file at the moment it is queued. The asset is
     * marked as made by a photo tool, which tells the copier that outputRelativePath is the path
     * the file gets on the drive, rather than a path on the phone.
     */
    fun addAssetToBackupFromFile(file: File, outputRelativePath: String, fileName: String, parentDirectoryName: String) {
        val currentTimestamp = System.currentTimeMillis()
        // This constructor call passes a PKAssetSource, unlike the one in addAssetToBackupFromUri.
        val asset = PhoneAsset(
            Uri.fromFile(file),
            outputRelativePath,
            fileName,
            parentDirectoryName,
            PKAssetType.PHOTO,
            PKAssetSource.PHOTO_TOOL,
            file.length(),
            false,
            currentTimestamp,
            currentTimestamp,
            null
        )

        updateWeightedProgressForCopyPhase(asset)
        backupPhotos.add(asset)
        assetsToCopy.incrementAndGet()
    }
}

/*
 * Finds what a backup can take from the phone: the files MediaStore knows (photos, videos, music
 * and, before Android 11, documents) and a vCard file of the phone's contacts. The incremental
 * backup searches with these, and the select-files screen lists what they find.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.MediaStore
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.PKAssetSource
import com.seltemex.picturekeeperlibrary.utils.PKC_CONTACTS_DIR
import com.seltemex.picturekeeperlibrary.utils.createTemporaryFolder
import com.seltemex.picturekeeperlibrary.utils.getContactStringForUri
import com.seltemex.picturekeeperlibrary.utils.isDocumentFile
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File

private const val PHONE_LIBRARY_TAG = "PhoneLibrary"

/** The album of a file MediaStore puts in no folder. */
private const val UNDEFINED_ALBUM_NAME = "Other"

/** The name the contacts file has on the drive, replaced by each backup that includes contacts. */
const val CONTACTS_BACKUP_FILE_NAME = "Contacts.vcf"

/**
 * The phone's files of the kinds asked for, as PhoneAssets from MediaStore, newest first within
 * each kind. Each one's relativeOrFullPath is its path on the phone, as the transfer records keep
 * it, and its album is the name of the folder it is in. A collection that can't be read (no
 * permission, no provider) gives nothing.
 */
fun fetchPhoneAssetsFromMediaStore(
    includePhotos: Boolean,
    includeVideos: Boolean,
    includeMusic: Boolean,
    includeDocuments: Boolean
): List<PhoneAsset> {
    val assets = mutableListOf<PhoneAsset>()
    val isQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    if (includePhotos) {
        val collection = if (isQOrLater) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        assets += queryMediaStoreCollection(collection, PKAssetType.PHOTO, null)
    }
    if (includeVideos) {
        val collection = if (isQOrLater) MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        assets += queryMediaStoreCollection(collection, PKAssetType.VIDEO, null)
    }
    if (includeMusic) {
        val collection = if (isQOrLater) MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        assets += queryMediaStoreCollection(collection, PKAssetType.MUSIC, null)
    }
    // From Android 11 on, apps can no longer read other apps' documents through MediaStore, which
    // is why the backup options offer documents only below it.
    if (includeDocuments && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        assets += queryMediaStoreCollection(
            MediaStore.Files.getContentUri("external"),
            PKAssetType.DOCUMENT,
            "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_NONE}"
        ).filter { isDocumentFile(it.assetName) }
    }
    return assets
}

private fun queryMediaStoreCollection(collection: Uri, assetType: PKAssetType, selection: String?): List<PhoneAsset> {
    val isQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val hasDateTaken = assetType == PKAssetType.PHOTO || assetType == PKAssetType.VIDEO
    val projection = mutableListOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.DATE_MODIFIED
    )
    if (hasDateTaken) projection += MediaStore.MediaColumns.DATE_TAKEN
    if (isQOrLater) {
        projection += MediaStore.MediaColumns.RELATIVE_PATH
        projection += MediaStore.MediaColumns.VOLUME_NAME
    } else {
        @Suppress("DEPRECATION")
        projection += MediaStore.MediaColumns.DATA
    }

    val assets = mutableListOf<PhoneAsset>()
    val cursor: Cursor? = try {
        App.appContext.contentResolver.query(
            collection, projection.toTypedArray(), selection, null,
            "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        )
    } catch (e: Exception) {
        // SecurityException without the media permission, or no provider at all.
        logMessage(PHONE_LIBRARY_TAG, "Couldn't read $collection: ${e.localizedMessage}")
        null
    }
    cursor?.use {
        while (it.moveToNext()) {
            val fileName = it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)) ?: continue
            val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
            // Below Android 10 the path is the absolute one; from 10 on it is relative to its
            // volume, such as "DCIM/Camera/a.jpg".
            val fullPath = if (isQOrLater) {
                (it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)) ?: "") + fileName
            } else {
                @Suppress("DEPRECATION")
                it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) ?: continue
            }
            val albumName = fullPath.split("/").filter { part -> part.isNotEmpty() }
                .dropLast(1).lastOrNull()?.trim() ?: UNDEFINED_ALBUM_NAME
            val dateTakenIndex = if (hasDateTaken) it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN) else -1
            // DATE_TAKEN is in milliseconds, DATE_ADDED and DATE_MODIFIED in seconds.
            val creationTimestamp = if (dateTakenIndex >= 0 && !it.isNull(dateTakenIndex)) it.getLong(dateTakenIndex)
            else it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000L
            val modificationTimestamp = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L
            val volumeName = if (isQOrLater) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.VOLUME_NAME)) else null

            assets.add(
                PhoneAsset(
                    ContentUris.withAppendedId(collection, id),
                    fullPath,
                    fileName,
                    albumName,
                    assetType,
                    PKAssetSource.MEDIASTORE,
                    it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                    false,
                    creationTimestamp,
                    modificationTimestamp,
                    volumeName
                )
            )
        }
    }
    return assets
}

/**
 * Writes every contact on the phone into one vCard file in the app's cache and returns it as an
 * asset for the contacts folder of the backup, or null when there are no contacts or they can't
 * be read. Each backup writes the file anew, so the drive keeps the latest contacts.
 */
fun writeContactsFileForBackup(): PhoneAsset? {
    val resolver = App.appContext.contentResolver
    val lookupKeys = mutableListOf<String>()
    try {
        resolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts.LOOKUP_KEY),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                cursor.getString(0)?.let { lookupKeys.add(it) }
            }
        }
        if (lookupKeys.isEmpty()) return null

        // The multi-vCard URI exports the contacts named by the joined lookup keys in one go.
        val vcardUri = Uri.withAppendedPath(
            ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI,
            Uri.encode(lookupKeys.joinToString(":"))
        )
        val vcardText = getContactStringForUri(App.appContext, vcardUri)
        if (vcardText.isNullOrBlank()) return null

        val folder = createTemporaryFolder(BACKUP_COPIER_TEMP_DIR) ?: return null
        val contactsFile = File(folder, CONTACTS_BACKUP_FILE_NAME)
        contactsFile.writeText(vcardText)
        val now = System.currentTimeMillis()
        return PhoneAsset(
            Uri.fromFile(contactsFile),
            contactsFile.path,
            CONTACTS_BACKUP_FILE_NAME,
            PKC_CONTACTS_DIR,
            PKAssetType.CONTACT,
            contactsFile.length(),
            false,
            now,
            now
        )
    } catch (e: Exception) {
        logMessage(PHONE_LIBRARY_TAG, "Couldn't export the contacts: ${e.stackTraceToString()}")
        return null
    }
}

/** The cache folder for files the copier makes on the way: the contacts file, downloads. */
const val BACKUP_COPIER_TEMP_DIR = "backup_copier_temp"

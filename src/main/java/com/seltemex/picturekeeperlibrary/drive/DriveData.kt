/*
 * Records what is saved to a connected USB drive in two files under the drive's data directory: a
 * tab-separated data file of asset metadata and a JSON sync file with rescan paths, removed paths
 * and an encoded account string. cacheDriveSyncData collects assets and their parent folders and
 * flushes both files once 50 assets are pending. Each sync-file writer reads the whole file
 * through fetchFullSyncFileContents, merges its change, and rewrites the file only when something
 * is new. The shared syncFileReadFailed flag lets each writer tell a readable empty file from an
 * unreadable one, and an unreadable one is left untouched. It also reads a sales channel from a
 * separate identifier file.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.util.Base64
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringFromDate
import com.seltemex.picturekeeperlibrary.utils.randomString
import com.seltemex.picturekeeperlibrary.utils.readBytesFromInputStream
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The counters and caches are plain mutable fields on one shared object; only the asset list is a
 * concurrent collection.
 */
class DriveData {

    companion object {
        /**
         * Constructing the instance evaluates the path properties through App.appContext, so the
         * application context must be ready before first access.
         */
        val instance: DriveData = DriveData()
    }

    // Static data relating to most recent usbAsset/drive scan.
    var filesSaved: Int = 0
    var photosSaved: Int = 0
    var videosSaved: Int = 0
    var othersSaved: Int = 0
    var videoSize: Long = 0
    var photoSize: Long = 0
    var otherSize: Long = 0

    // Relative paths of the sync and data files on the drive.
    private val driveSyncFilePath = "${App.appContext.getString(R.string.pk_dir)}${File.separator}${App.appContext.getString(R.string.data_dir)}${File.separator}${App.appContext.getString(R.string.drive_sync_file)}"
    /**
     * Both paths are relative to the drive root, built from three string resources joined by
     * File.separator, in the form pk_dir/data_dir/file name.
     */
    private val driveDataFilePath = "${App.appContext.getString(R.string.pk_dir)}${File.separator}${App.appContext.getString(R.string.data_dir)}${File.separator}${App.appContext.getString(R.string.drive_data_file)}"

    // When assets are added to the drive, their metadata are cached and then written in bulk to drive when count hits 50.
    var assetsToWriteToDriveDataFile: CopyOnWriteArrayList<UsbAsset> = CopyOnWriteArrayList<UsbAsset>()

    // Unlike assets, which are enumerated in the raw data, parent folder paths (i.e. "/DCIM/CANON") are enumerated here as a set.
    // On drive scan, only new paths get added.
    private val cachedRescanSetForDesktopApp = mutableSetOf<String>()

    // Set when the existing sync file could not be read, so it is not overwritten with partial contents.
    private var syncFileReadFailed = false

    /**
     * Pending assets are discarded, not flushed, so anything cached since the last batch never
     * reaches the drive files.
     */
    fun resetData(){
        filesSaved = 0
        photosSaved = 0
        videosSaved = 0
        othersSaved = 0
        videoSize = 0
        photoSize = 0
        otherSize = 0
        assetsToWriteToDriveDataFile.clear()
        cachedRescanSetForDesktopApp.clear()
    }

    /**
     * Assets cached while no drive is connected are dropped, not queued.
     */
    fun cacheDriveSyncData(usbAsset: UsbAsset){
        val usbDrive = PKDrive.instance
        if (!usbDrive.isDriveConnected) return
        assetsToWriteToDriveDataFile.add(usbAsset)
        // Because this is a set, fifty photos from one folder add a single rescan entry.
        usbAsset.parentAsset?.relativeOrFullPath?.let { rp ->
            cachedRescanSetForDesktopApp.add("/$rp") // Paths are stored with a leading "/"
        }
        // The rescan set is not cleared after a flush, so later batches merge the same paths
        // again; writeRescanPathsToSyncFile skips the write when none are new.
        if (assetsToWriteToDriveDataFile.count() >= 50) {
            writeConcatenatedCsvStringToDriveDataFile()
            writeRescanPathsToSyncFile()
        }
    }

    /**
     * The random hash means the same asset gets a different value each time it is written. For a
     * 2048-byte asset at "DCIM/IMG_1.jpg" the line is "/DCIM/IMG_1.jpg", 40 random characters,
     * "2048" and the two formatted dates, separated by tabs.
     */
    fun writeConcatenatedCsvStringToDriveDataFile(){
        var concatenatedCsv = ""
        // One tab-separated line per asset: path, random hash, size, creation date, modification date
        assetsToWriteToDriveDataFile.forEach { usbAsset ->
            val relPath = usbAsset.relativeOrFullPath
            val hash = randomString(40)
            val size = usbAsset.fileSize
            val cDate = getFormattedStringFromDate(usbAsset.creationTimestamp)
            val mDate = getFormattedStringFromDate(usbAsset.modificationTimestamp)
            concatenatedCsv += "/$relPath\t$hash\t$size\t$cDate\t$mDate\n"
        }
        // The cache is cleared only when the data file asset is obtained. If it is null, the
        // assets stay cached and go out with the next batch.
        UsbAsset.getAssetAtRelativePath(driveDataFilePath, true, false, false)?.let { driveDataFile ->
            writeTextToFile(driveDataFile.uri, concatenatedCsv)
            assetsToWriteToDriveDataFile.clear()
        }
    }

    /**
     * Mode "wa" appends, so repeated calls accumulate text. Any failure, including a null
     * descriptor hitting !!, is logged and swallowed, so callers cannot tell whether the write
     * happened.
     */
    private fun writeTextToFile(uri: Uri, textToWrite: String){
        var pfd: AssetFileDescriptor? = null
        try {
            pfd = App.appContext.contentResolver.openAssetFileDescriptor(uri, "wa")!!
            val fileOutputStream = pfd.createOutputStream()
            fileOutputStream.write(textToWrite.toByteArray(Charsets.UTF_8))
        } catch (e: Exception){
            logMessage(TAG, "Error occurred while writing to file. Error: ${e.stackTraceToString()}")
        } finally {
            pfd?.close()
        }
    }

    private fun writeJsonSyncFile(textToWrite: String, messageForLog: String) {
        // Files are opened in append mode, so the sync file is deleted and recreated before writing.
        UsbAsset.getAssetAtRelativePath(driveSyncFilePath, false, false, false)?.deleteThisAsset()
        UsbAsset.getAssetAtRelativePath(driveSyncFilePath, true, false, false)?.let { driveSyncFile ->
            writeTextToFile(driveSyncFile.uri, textToWrite)
            logMessage(TAG, messageForLog)
        }
    }

    fun writeRescanPathsToSyncFile() {
        // A null result without the failure flag means the file was empty or just obtained, so the
        // merge starts from an empty object. With the flag set, the method returns without
        // writing.
        val fileContentsObject: SyncFile = fetchFullSyncFileContents() ?: if (syncFileReadFailed) return else SyncFile(emptyList(), emptyList(), "")
        // A null list fails the cast and becomes an empty set. The set drops duplicates already in
        // the file.
        val fileContentsRescanSet: MutableSet<String> = (fileContentsObject.rescan as? MutableList<String>)?.toMutableSet() ?: mutableSetOf()
        val originalFileContentsCount = fileContentsRescanSet.count()
        // addAll is true only if at least one path is new. For example, a file holding "/DCIM"
        // merged with cached "/DCIM" and "/DCIM/CANON" goes from 1 to 2 entries and logs "Marked 1
        // path(s)".
        if (fileContentsRescanSet.addAll(cachedRescanSetForDesktopApp)) {
            fileContentsObject.rescan = fileContentsRescanSet.toList()
            // The whole object is re-encoded, so the remove list and account string read from the
            // file are written back unchanged.
            val jsonStringToWriteToFile = Json.encodeToString(fileContentsObject)
            writeJsonSyncFile(jsonStringToWriteToFile, "Marked ${fileContentsRescanSet.count() - originalFileContentsCount} path(s) for rescanning in ${App.appContext.getString(R.string.drive_sync_file)}")
        } else logMessage(TAG, "Skipped updating \"rescan\" array in ${App.appContext.getString(R.string.drive_sync_file)} as file is still up-to-date.")
    }

    /**
     * Works like writeRescanPathsToSyncFile but merges the caller's set into the remove list.
     */
    fun writeRemovedPathsToSyncFile(newlyRemovedPaths: Set<String>){
        val fileContentsObject: SyncFile = fetchFullSyncFileContents() ?: if (syncFileReadFailed) return else SyncFile(emptyList(), emptyList(), "")
        val fileContentsRemoveSet: MutableSet<String> = (fileContentsObject.remove as? MutableList<String>)?.toMutableSet() ?: mutableSetOf()
        val originalFileContentsCount = fileContentsRemoveSet.count()
        if ( fileContentsRemoveSet.addAll(newlyRemovedPaths) ) {
            fileContentsObject.remove = fileContentsRemoveSet.toList()
            val jsonStringToWriteToFile: String = Json.encodeToString(fileContentsObject)
            writeJsonSyncFile(jsonStringToWriteToFile, "Marked ${fileContentsRemoveSet.count() - originalFileContentsCount} path(s) for removal in ${App.appContext.getString(R.string.drive_sync_file)}")
        } else logMessage(TAG, "Skipped updating \"remove\" array in ${App.appContext.getString(R.string.drive_sync_file)} as file is still up-to-date.")
    }

    fun maybeWriteAccountObjectToSyncFile(){
        // Nothing is written unless a user id is stored.
        prefs.user.id?.let { id ->
            val fileContentsObject: SyncFile = fetchFullSyncFileContents() ?: if (syncFileReadFailed) return else SyncFile(emptyList(), emptyList(), "")
            val accountInfoFromSyncFile = fileContentsObject.account
            val accountJsonObject = AccountJsonObject(id, prefs.user.first_name, prefs.user.last_name, prefs.user.email, prefs.userToken)
            val jsonStringRepresentationOfAccountObject = Json.encodeToString(accountJsonObject).toByteArray(Charsets.UTF_8)
            // The account is stored as Base64 of its JSON, with NO_WRAP keeping it on one line.
            // Comparing the encoded strings means any changed name, email or token triggers a
            // rewrite.
            val encodedStringRepresentationOfAccountObjectBase64 = Base64.encodeToString(jsonStringRepresentationOfAccountObject, Base64.NO_WRAP)
            if ( accountInfoFromSyncFile != encodedStringRepresentationOfAccountObjectBase64 ) {
                fileContentsObject.account = encodedStringRepresentationOfAccountObjectBase64
                val jsonStringToWriteToFile = Json.encodeToString(fileContentsObject)
                writeJsonSyncFile(jsonStringToWriteToFile, "Wrote new \"account\" object to ${App.appContext.getString(R.string.drive_sync_file)}")
            } else logMessage(TAG, "Skipped updating \"account\" object in ${App.appContext.getString(R.string.drive_sync_file)} as file is still up-to-date.")
        }
    }

    private fun fetchFullSyncFileContents(): SyncFile? {
        // The flag is reset on every call so an earlier failure does not block later writes.
        syncFileReadFailed = false
        // If no sync file exists yet, mark the old data file as deprecated.
        val syncFileWasJustMigratedFromV4IfNonNull: UsbAsset? = UsbAsset.getAssetAtRelativePath(driveSyncFilePath, false, false, false)
        // When no sync file exists, a marker line is appended to the data file before the sync
        // file is obtained below.
        if (syncFileWasJustMigratedFromV4IfNonNull == null){
            UsbAsset.getAssetAtRelativePath(driveDataFilePath, true, false, false)?.let { driveDataFile ->
                writeTextToFile(driveDataFile.uri, "#[v5_deprecated] The following changes have been tracked in drive_sync_file")
            }
        }
        // If the sync file cannot be obtained, the flag tells callers not to write.
        val syncFileAsset: UsbAsset = UsbAsset.getAssetAtRelativePath(driveSyncFilePath, true, false, false)
            ?: run { syncFileReadFailed = true; return null }
        var returnValue: SyncFile? = null
        var inputStream: InputStream? = null
        // drive_sync_file holds the rescan and remove paths as well as the account object,
        // so the entire object is read here and written back as a whole.
        try {
            inputStream = App.appContext.contentResolver.openInputStream(syncFileAsset.uri)!!
            val jsonString = inputStream.bufferedReader().use { it.readText() }
            // An empty file returns null without setting the flag, so callers treat it as a fresh,
            // empty object.
            if ( jsonString.isNotEmpty() ) {
                val parsedData: SyncFile = Json.decodeFromString<SyncFile>(jsonString)
                returnValue = parsedData
            }
        } catch (e: Throwable){
            logMessage(TAG, "Error reading from drive_sync_file: ${e.stackTraceToString()}")
            syncFileReadFailed = true
        } finally {
            inputStream?.close()
        }
        return returnValue
    }

    /**
     * Returns null when DriveIdentifier.json is absent, cannot be opened, or fails to parse.
     */
    fun fetchSalesChannelFromDrive(): String? {
        val driveIdentifierRelativePath  = "${App.appContext.getString(R.string.pk_dir)}${File.separator}${App.appContext.getString(R.string.data_dir)}${File.separator}DriveIdentifier.json"
        val driveIdentifierUriIfNonNull = UsbAsset.getAssetAtRelativePath(driveIdentifierRelativePath, false, false, false)
        var returnValue: String? = null
        driveIdentifierUriIfNonNull?.let { usbAsset ->
            var pfd: AssetFileDescriptor? = null
            var fis: FileInputStream? = null
            try {
                pfd = App.appContext.contentResolver.openAssetFileDescriptor(usbAsset.uri, "r")
                // This return leaves the whole function from inside the let block; the finally
                // block still runs.
                if (pfd == null) return returnValue
                fis = pfd.createInputStream()
                val jsonSmallContents = readBytesFromInputStream(fis)
                val jsonString = String(jsonSmallContents, Charsets.UTF_8)
                // The default Json configuration rejects keys it does not know, so an identifier
                // file with extra fields ends up in the catch block and yields null.
                val parsedData: DriveIdentifierFile = Json.decodeFromString<DriveIdentifierFile>(jsonString)
                returnValue = parsedData.salesChannel
            } catch (e: Throwable) {
                logMessage("LogTools", "Error parsing JSON for DriveIdentifier: ${e.stackTraceToString()}")
            } finally {
                try {
                    pfd?.close()
                    fis?.close()
                } catch (e: Throwable){
                    logMessage("LogTools", "Error closing file descriptor for DriveIdentifier: ${e.stackTraceToString()}")
                }
            }
        }
        return returnValue
    }

    /**
     * All fields are nullable with defaults, so missing keys decode as null. With default Json
     * settings, fields still at their default null are left out when encoding.
     */
    @Serializable
    data class SyncFile(
        var rescan: List<String>? = null,
        var remove: List<String>? = null,
        var account: String? = null
    )

    /**
     * Property names match the JSON keys, and every field is non-null, so the stored names, email
     * and token must all be present.
     */
    @Serializable
    data class AccountJsonObject(
        val id: Int,
        val first_name: String,
        val last_name: String,
        val email: String,
        val token: String
    )

    @Serializable
    data class DriveIdentifierFile(
        val salesChannel: String
    )

}

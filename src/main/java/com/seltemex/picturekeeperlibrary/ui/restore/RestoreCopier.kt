package com.seltemex.picturekeeperlibrary.ui.restore

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.interfaces.RestoreCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.PKC_RESTORE_ALL_CONTACTS_CONCATENATED_FILE
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getMimeType
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies files from the drive back to the phone's shared storage, where the gallery and the other
 * apps find them: photos to Pictures, videos to Movies, music to Music and any other file to
 * Download, each in a folder named after the drive folder it was in. Contacts are not copied one
 * by one: all the chosen contact files become one file, "Your restored contacts.VCF" in Download,
 * which the user opens with the Contacts app to import them.
 *
 * A file whose name is taken in its phone folder by a file of the same size is taken to be on the
 * phone already and is not copied again; a file of another size there keeps its place, and the
 * restored one gets the first free name of the form "name (1).jpg".
 *
 * From Android 10 the files go through MediaStore, which needs no permission; before it they are
 * written to the public folders (WRITE_EXTERNAL_STORAGE) and handed to the media scanner.
 */
class RestoreCopier(private val restoreCopierInterface: RestoreCopierInterface) {

    /**
     * Restores the files among [assets] (directories are skipped), one at a time, telling
     * restoreCopierInterface about each on the main thread. A file that can't be read from the
     * drive or written to the phone is reported as failed and the restore goes on with the next.
     * Returns once every file was tried.
     */
    suspend fun startRestore(assets: List<UsbAsset>) {
        val files = assets.filter { !it.isDirectory }
        val (contactFiles, otherFiles) = files.partition { it.assetType == PKAssetType.CONTACT }
        logMessage(TAG, "Restoring ${otherFiles.size} files and ${contactFiles.size} contact files to the phone")

        for (asset in otherFiles) {
            withContext(Dispatchers.Main) { restoreCopierInterface.restoreCopierDidStartCopyAsset(asset) }
            val success = try {
                withContext(Dispatchers.IO) { restoreFile(asset) }
            } catch (exception: Exception) {
                logMessage(TAG, "Restoring ${asset.relativeOrFullPath} failed: ${exception.stackTraceToString()}")
                false
            }
            withContext(Dispatchers.Main) { restoreCopierInterface.restoreCopierDidCompleteCopyAsset(asset, success) }
        }

        if (contactFiles.isNotEmpty()) {
            restoreContacts(contactFiles)
        }
    }

    /**
     * Reads every contact file, then writes them one after the other into the single contacts
     * file. A contact file that can't be read fails alone; the others share the outcome of the
     * write.
     */
    private suspend fun restoreContacts(contactFiles: List<UsbAsset>) {
        val readContacts = mutableListOf<Pair<UsbAsset, String>>()
        for (asset in contactFiles) {
            withContext(Dispatchers.Main) { restoreCopierInterface.restoreCopierDidStartCopyAsset(asset) }
            val vCards = try {
                withContext(Dispatchers.IO) {
                    App.appContext.contentResolver.openInputStream(asset.uri)!!.use { it.readBytes().decodeToString() }
                }
            } catch (exception: Exception) {
                logMessage(TAG, "Reading contacts file ${asset.relativeOrFullPath} failed: ${exception.stackTraceToString()}")
                null
            }
            if (vCards == null) {
                withContext(Dispatchers.Main) { restoreCopierInterface.restoreCopierDidCompleteCopyAsset(asset, false) }
            } else {
                readContacts.add(Pair(asset, vCards))
            }
        }
        if (readContacts.isEmpty()) return

        // Each file's cards end on a line break, so the next file's BEGIN:VCARD starts a line.
        val concatenatedVCards = readContacts.joinToString("") { (_, vCards) ->
            if (vCards.endsWith("\n")) vCards else vCards + "\r\n"
        }.encodeToByteArray()

        val success = try {
            withContext(Dispatchers.IO) {
                writeToPhone(
                    PhoneFolder(Environment.DIRECTORY_DOWNLOADS, ""),
                    PKC_RESTORE_ALL_CONTACTS_CONCATENATED_FILE,
                    concatenatedVCards.size.toLong(),
                    null
                ) { outputStream -> outputStream.write(concatenatedVCards) }
            }
        } catch (exception: Exception) {
            logMessage(TAG, "Writing the restored contacts file failed: ${exception.stackTraceToString()}")
            false
        }
        readContacts.forEach { (asset, _) ->
            withContext(Dispatchers.Main) { restoreCopierInterface.restoreCopierDidCompleteCopyAsset(asset, success) }
        }
    }

    private suspend fun restoreFile(asset: UsbAsset): Boolean {
        val phoneFolder = fetchPhoneFolder(asset)
        return writeToPhone(phoneFolder, asset.assetName, asset.fileSize, asset.creationTimestamp) { outputStream ->
            App.appContext.contentResolver.openInputStream(asset.uri)!!.use { inputStream ->
                copyWithProgress(inputStream, outputStream, asset.fileSize)
            }
        }
    }

    /**
     * Where on the phone a drive file goes, by its kind. The subfolder is the name of the drive
     * folder it was in; a file at the drive's root has none.
     */
    private fun fetchPhoneFolder(asset: UsbAsset): PhoneFolder {
        val standardDirectory = when (asset.assetType) {
            PKAssetType.PHOTO -> Environment.DIRECTORY_PICTURES
            PKAssetType.VIDEO -> Environment.DIRECTORY_MOVIES
            PKAssetType.MUSIC -> Environment.DIRECTORY_MUSIC
            else -> Environment.DIRECTORY_DOWNLOADS
        }
        val isAtDriveRoot = asset.parentAsset?.parentAsset == null
        return PhoneFolder(standardDirectory, if (isAtDriveRoot) "" else asset.albumName)
    }

    /**
     * Writes one file named [fileName] of [fileSize] bytes into [phoneFolder] with [writeContent].
     * Returns true when it was written, or when a file of that name and size is there already.
     * [dateTaken] (photos and videos) keeps the gallery's date of the file.
     */
    private suspend fun writeToPhone(
        phoneFolder: PhoneFolder,
        fileName: String,
        fileSize: Long,
        dateTaken: Long?,
        writeContent: suspend (OutputStream) -> Unit
    ): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeToMediaStore(phoneFolder, fileName, fileSize, dateTaken, writeContent)
        } else {
            writeToPublicFolder(phoneFolder, fileName, fileSize, writeContent)
        }
    }

    private suspend fun writeToMediaStore(
        phoneFolder: PhoneFolder,
        fileName: String,
        fileSize: Long,
        dateTaken: Long?,
        writeContent: suspend (OutputStream) -> Unit
    ): Boolean {
        val contentResolver = App.appContext.contentResolver
        val collection = phoneFolder.mediaStoreCollection
        val relativePath = phoneFolder.relativePath

        if (fetchMediaStoreFileSize(collection, fileName, relativePath) == fileSize) {
            logMessage(TAG, "$relativePath$fileName is on the phone already, so it is not restored again")
            return true
        }
        val freeFileName = fetchFreeFileName(fileName) { fetchMediaStoreFileSize(collection, it, relativePath) != null }

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, freeFileName)
            put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(freeFileName))
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // Other apps don't see the file until it is whole.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
            if (dateTaken != null && (phoneFolder.standardDirectory == Environment.DIRECTORY_PICTURES || phoneFolder.standardDirectory == Environment.DIRECTORY_MOVIES)) {
                put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken)
            }
        }
        val fileUri = contentResolver.insert(collection, values) ?: run {
            logMessage(TAG, "MediaStore gave no entry for $relativePath$freeFileName")
            return false
        }
        try {
            contentResolver.openOutputStream(fileUri)!!.use { outputStream -> writeContent(outputStream) }
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            contentResolver.update(fileUri, values, null, null)
        } catch (exception: Exception) {
            // No half-written file is left behind.
            contentResolver.delete(fileUri, null, null)
            throw exception
        }
        logMessage(TAG, "Restored $relativePath$freeFileName")
        return true
    }

    /** The size of the MediaStore file named [fileName] in [relativePath], or null if there is none. */
    private fun fetchMediaStoreFileSize(collection: Uri, fileName: String, relativePath: String): Long? {
        val projection = arrayOf(MediaStore.MediaColumns.SIZE)
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?"
        App.appContext.contentResolver.query(collection, projection, selection, arrayOf(fileName, relativePath), null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
            }
        }
        return null
    }

    @Suppress("DEPRECATION")
    private suspend fun writeToPublicFolder(
        phoneFolder: PhoneFolder,
        fileName: String,
        fileSize: Long,
        writeContent: suspend (OutputStream) -> Unit
    ): Boolean {
        val standardFolder = Environment.getExternalStoragePublicDirectory(phoneFolder.standardDirectory)
        val folder = if (phoneFolder.subfolder.isEmpty()) standardFolder else File(standardFolder, phoneFolder.subfolder)
        folder.mkdirs()

        val existingFile = File(folder, fileName)
        if (existingFile.isFile && existingFile.length() == fileSize) {
            logMessage(TAG, "${existingFile.path} is on the phone already, so it is not restored again")
            return true
        }
        val file = File(folder, fetchFreeFileName(fileName) { File(folder, it).exists() })
        try {
            file.outputStream().use { outputStream -> writeContent(outputStream) }
        } catch (exception: Exception) {
            file.delete()
            throw exception
        }
        MediaScannerConnection.scanFile(App.appContext, arrayOf(file.path), null, null)
        logMessage(TAG, "Restored ${file.path}")
        return true
    }

    /**
     * [fileName] if [isTaken] says it is free, otherwise the first free "name (n).ext" from n = 1.
     */
    private fun fetchFreeFileName(fileName: String, isTaken: (String) -> Boolean): String {
        if (!isTaken(fileName)) return fileName
        val baseName = fileName.substringBeforeLast('.')
        val extension = if (fileName.contains('.')) "." + fileName.substringAfterLast('.') else ""
        var counter = 1
        while (isTaken("$baseName ($counter)$extension")) {
            counter++
        }
        return "$baseName ($counter)$extension"
    }

    /**
     * Copies the stream, telling restoreCopierInterface the share copied after each chunk of a file
     * larger than one chunk.
     */
    private suspend fun copyWithProgress(inputStream: InputStream, outputStream: OutputStream, fileSize: Long) {
        val buffer = ByteArray(COPY_BUFFER_SIZE_IN_BYTES)
        var bytesCopied = 0L
        var bytesSinceLastProgress = 0L
        while (true) {
            val bytesRead = inputStream.read(buffer)
            if (bytesRead < 0) break
            outputStream.write(buffer, 0, bytesRead)
            bytesCopied += bytesRead
            bytesSinceLastProgress += bytesRead
            if (fileSize > PROGRESS_CHUNK_SIZE_IN_BYTES && bytesSinceLastProgress >= PROGRESS_CHUNK_SIZE_IN_BYTES) {
                bytesSinceLastProgress = 0
                val percent = bytesCopied * 100f / fileSize
                withContext(Dispatchers.Main) { restoreCopierInterface.restoreCopierAssetDidProgress(percent) }
            }
        }
    }

    /**
     * A folder of the phone's shared storage: a standard folder (Environment.DIRECTORY_*) and a
     * subfolder of it, "" for none.
     */
    private class PhoneFolder(val standardDirectory: String, val subfolder: String) {

        /** MediaStore's form, with the trailing slash it stores: "Pictures/Camera/". */
        val relativePath: String
            get() = if (subfolder.isEmpty()) "$standardDirectory/" else "$standardDirectory/$subfolder/"

        /** The MediaStore collection that may hold files in this folder. */
        val mediaStoreCollection: Uri
            get() = when (standardDirectory) {
                Environment.DIRECTORY_PICTURES -> MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                Environment.DIRECTORY_MOVIES -> MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                Environment.DIRECTORY_MUSIC -> MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                else -> MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }
    }

    companion object {
        private const val COPY_BUFFER_SIZE_IN_BYTES = 64 * 1024
        private const val PROGRESS_CHUNK_SIZE_IN_BYTES = 1024 * 1024L
    }
}

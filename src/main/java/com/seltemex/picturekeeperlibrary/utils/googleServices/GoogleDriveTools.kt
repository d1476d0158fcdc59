/*
 * Lists the user's own Google Drive files and folders for backup, works out each Drive file's
 * folder path, and uploads selected local backup files into a new Drive folder for restore. For
 * backup, downloadAllGoogleDriveFileInfo pages through Drive, hands files to a callback and
 * returns folders. Those folders must be stored in BackupData before fetchCompletePathInfoForFile,
 * because that is the set it walks to rebuild paths. For restore, startGoogleDriveRestoreProcedure
 * creates a folder, then mirrors the local Backups tree into it. Small files go up in one
 * client-library request, and large ones go up in raw HTTP chunks through a resumable session.
 */
package com.seltemex.picturekeeperlibrary.utils.googleServices

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.InputStreamContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.About
import com.google.api.services.drive.model.File
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.GoogleDriveAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.RestoreCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.utils.isAudioFile
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.isVideoFile
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Google Drive backup functions

private const val GOOGLE_DRIVE_ROOT_DIRECTORY_ALIAS = "root"
/**
 * Drive marks folders with this MIME type; both folder detection and folder creation below rely on
 * it.
 */
const val DRIVE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder"
const val GOOGLE_WORKSPACE_FILE_MIME_TYPE_PREFIX = "application/vnd.google-apps"
/**
 * Top of every reconstructed path, used when a parent id is not in the known folder set.
 */
const val GOOGLE_DRIVE_BACKUP_DIRECTORY_NAME = "Google Drive"

// For upload function
private const val UNKNOWN_FILE_MIME_TYPE = "application/octet-stream"
private const val RESTORE_DIRECTORY_NAME = "UB Restore"

/**
 * Each PUT in uploadLargeFileContent sends at most this many bytes, and progress is only reported
 * for files larger than one chunk.
 */
const val CHUNK_SIZE_IN_BYTES = 4194304
/**
 * Files up to and including this size use the single-request upload; larger ones, up to
 * maxUploadSize, use the resumable session.
 */
private const val FIVE_MEBIBYTES_IN_BYTES = 5242880
const val TEN_MEBIBYTES_IN_BYTES = 10485760L
const val FOUR_GIBIBYTES_IN_BYTES = 4294967296L

/**
 * The client is built from the default HTTP transport and Jackson JSON factory, with the
 * application name read from string resources.
 */
fun getDriveService(credential: GoogleAccountCredential): Drive {
    return Drive.Builder(NetHttpTransport(), JacksonFactory.getDefaultInstance(), credential)
        .setApplicationName(App.appContext.getString(R.string.app_name)).build()
}

/**
 * The callback runs once per page and receives only that page's non-folder files. Folders from
 * every page are gathered into the returned set.
 */
suspend fun downloadAllGoogleDriveFileInfo(onDriveFileInfoDownloaded: suspend (List<File>) -> Unit): MutableSet<DirectoryContainer> {

    val googleDriveDirectorySet: MutableSet<DirectoryContainer> = mutableSetOf()

    var pageToken: String? = null

    do {
        // Obtain a list of files from Google Drive
        val request = App.googleDriveService.files().list()
        // Limits the listing to non-trashed items the signed-in user owns, up to 1000 per page.
        request.spaces = "drive"
        request.corpora = "user"
        request.pageSize = 1000
        request.q = "trashed = false and 'me' in owners"
        // Requests only the fields read here and in createDriveAssetFromDriveFile, which keeps
        // responses small.
        request.fields = "nextPageToken, files(id, name, mimeType, parents, size, thumbnailLink)"
        request.pageToken = pageToken

        val fileList = request.execute()
        val trueFileList: MutableList<File> = mutableListOf()

        for (com in fileList.files) {
            if (com.mimeType == DRIVE_FOLDER_MIME_TYPE) {
                // If it is a directory, then add it to the directory information list
                logMessage("GoogleDriveTools", "Downloading Directory - name: ${com.name}")

                // Only the first parent is kept, so each folder has a single chain back toward the
                // top.
                googleDriveDirectorySet.add(DirectoryContainer(com.id, com.name, com.parents[0]))
            } else {
                logMessage("GoogleDriveTools", "Downloading File - Name: ${com.name}, mimeType: ${com.mimeType}, size: ${com.size}")
                // If it is a file, then add it to the true file list
                trueFileList.add(com)
            }
        }

        pageToken = fileList.nextPageToken

        // This runs even when a page held only folders, so the callback can receive an empty list.
        onDriveFileInfoDownloaded(trueFileList)
    } while (pageToken != null)

    return googleDriveDirectorySet
}

/**
 * The asset type comes from the file name alone, checked in order: image, then video, then audio,
 * with anything else treated as a document.
 */
fun createDriveAssetFromDriveFile(file: File) : GoogleDriveAsset {
    val assetType = when {
        isImageFile(file.name) -> PKAssetType.PHOTO
        isVideoFile(file.name) -> PKAssetType.VIDEO
        isAudioFile(file.name) -> PKAssetType.MUSIC
        else -> PKAssetType.DOCUMENT
    }

    // Both timestamp arguments get the same current time, not any time reported by Drive.
    val timestamp = System.currentTimeMillis()

    val driveAsset = GoogleDriveAsset(
        Uri.parse(file.thumbnailLink),
        file.name,
        assetType,
        file.id,
        file.parents[0],
        null,
        file.thumbnailLink,
        file.mimeType,
        timestamp,
        timestamp
    )

    // Drive reports no size for some entries, and these get 0 here.
    driveAsset.fileSize = file.size ?: 0

    return driveAsset
}

/**
 * Climbs from the asset's parent folder toward the top and then reverses the list. For a file in
 * folder B, inside folder A, inside a folder not in the set, the walk gives [B, A, Google Drive],
 * which becomes [Google Drive, A, B].
 */
fun fetchCompletePathInfoForFile(asset: GoogleDriveAsset): List<String> {
    val directories = BackupData.instance.getDirectorySet()
    val parentDirectoryId = asset.parentDirectoryGoogleDriveId

    val pathNames = mutableListOf<String>()

    addParentDirectoryAndAddToList(directories, pathNames, parentDirectoryId)

    pathNames.reverse()

    return pathNames
}

/**
 * Recursive step: it finds the folder whose id matches by linear search, appends its name and
 * recurses on its parent. It stops by appending the Drive label when no match exists, including
 * when the id is null.
 */
private fun addParentDirectoryAndAddToList(directories: Set<DirectoryContainer>, pathNames: MutableList<String>, parentDirectoryId: String?) {
    var parentDir: DirectoryContainer? = null

    for (dir in directories) {
        if (dir.directoryId == parentDirectoryId) {
            parentDir = dir
            break
        }
    }

    if (parentDir == null) {
        pathNames.add(GOOGLE_DRIVE_BACKUP_DIRECTORY_NAME)
    } else {
        pathNames.add(parentDir.directoryName)
        addParentDirectoryAndAddToList(directories, pathNames, parentDir.parentDirectoryId)
    }
}

/**
 * Applies the path and album setup to every Drive-sourced entry in the five backup lists. Entries
 * of other asset classes are skipped.
 */
fun insertCompletePathInfoIntoGoogleDriveAssets() {
    val googleAssetLists = listOf(
        BackupData.instance.backupPhotos,
        BackupData.instance.backupVideos,
        BackupData.instance.backupAudio,
        BackupData.instance.backupDocuments,
        BackupData.instance.backupContacts
    )

    logMessage("GoogleDriveTools", "started insertCompletePathInfoIntoGoogleDriveAssets")

    for (googleAssetList in googleAssetLists) {
        for (googleAsset in googleAssetList) {
            if (googleAsset is GoogleDriveAsset) {
                googleAsset.setFullPathParentNamesAndAlbumName()
            }
        }
    }

    logMessage("GoogleDriveTools", "finished insertCompletePathInfoIntoGoogleDriveAssets")
}


// For restore part of the code

private suspend fun createDirectoryBranchAndUploadFiles(
    selectedAssets: List<UsbAsset>,
    maxUploadSize: Long,
    rci: RestoreCopierInterface,
    directoryToUpload: DocumentFile,
    parentDirectoryId: String,
    accessToken: String
) {
    // Mirrors the local tree depth-first. Every subfolder is created on Drive under
    // parentDirectoryId, whether or not it contains selected files, and the walk then recurses
    // with the new folder's id.
    val directoryChildren = directoryToUpload.listFiles()

    for (child in directoryChildren) {
        if (child.isDirectory) {
            val driveDirectoryToCreate = File()
            driveDirectoryToCreate.name = child.name
            driveDirectoryToCreate.mimeType = DRIVE_FOLDER_MIME_TYPE
            driveDirectoryToCreate.parents = Collections.singletonList(parentDirectoryId)

            val driveDirectory = App.googleDriveService.files().create(driveDirectoryToCreate)
                .setFields("id, name, parents")
                .execute()

            withContext(Dispatchers.Main) {
                logMessage("GoogleDriveTools", "Uploaded directory with name: ${driveDirectory.name}")
            }

            createDirectoryBranchAndUploadFiles(selectedAssets, maxUploadSize, rci, child, driveDirectory.id, accessToken)
        } else {
            // A child is uploaded only when its URI equals a selected asset's URI. The search is
            // linear over selectedAssets for each child.
            val selectedAsset = selectedAssets.firstOrNull { it.uri == child.uri }

            // The asset wasn't selected by the user, so continue to the next asset to compare in the next loop
            if (selectedAsset == null) {
                continue
            } else {
                withContext(Dispatchers.Main) {
                    rci.restoreCopierDidStartCopyAsset(selectedAsset)
                }
            }

            val size = child.length()
            
            when {
                // The ranges share the value FIVE_MEBIBYTES_IN_BYTES, and a file of exactly that
                // size matches the first branch. Anything above maxUploadSize falls through to the
                // failure callback.
                size in 0..FIVE_MEBIBYTES_IN_BYTES -> uploadSmallFile(child, parentDirectoryId)
                size in FIVE_MEBIBYTES_IN_BYTES..maxUploadSize -> uploadLargeFileMetadata(child, parentDirectoryId, accessToken, rci)
                else -> {
                    withContext(Dispatchers.Main) {
                        logMessage("GoogleDriveTools", "Attempted to upload file above maxUploadSize.")
                        rci.restoreCopierDidCompleteCopyAsset(selectedAsset, false)
                    }
                    continue
                }
            }

            // Reached only when the upload call returned normally. An IOException from either
            // upload path propagates out and ends the whole walk.
            withContext(Dispatchers.Main) {
                rci.restoreCopierDidCompleteCopyAsset(selectedAsset, true)
            }

            logMessage("GoogleDriveTools", "Uploaded file with name: ${child.name}")
        }
    }
}

/**
 * Order matters: the timestamped Drive folder is created first and the OAuth token fetched second.
 * Only then is the local Backups folder looked up, so an early return below leaves that empty
 * folder on Drive.
 */
suspend fun startGoogleDriveRestoreProcedure(
    selectedAssets: List<UsbAsset>,
    restoreCopierInterface: RestoreCopierInterface,
    maxUploadSize: Long
) {
    val uploadDirectoryId: String = createRestoreDirectory()

    val credential = getGoogleAccountCredential(
        App.googleSignInAccount!!,
        false,
        true
    )

    // The raw bearer token is needed only by the HTTP requests of the chunked path, which bypass
    // the Drive client.
    val accessToken = credential.token

    val rootDirectory = PKDrive.instance.rootDirectory!!

    val state = rootDirectory.findAssetInThisDirectory("Backups")

    // A conflict, or a match without an asset, both give null and stop the restore.
    val backupDirectoryUri = when (state) {
        FindAssetState.Conflict -> null
        is FindAssetState.Match -> state.usbAsset?.uri
    }

    if (backupDirectoryUri == null) {
        logMessage("GoogleDriveTools", "backupDirectoryUri was null")
        return
    }

    val backupDirectoryToUpload = DocumentFile.fromTreeUri(App.appContext, backupDirectoryUri)!!

    createDirectoryBranchAndUploadFiles(
        selectedAssets,
        maxUploadSize,
        restoreCopierInterface,
        backupDirectoryToUpload,
        uploadDirectoryId,
        accessToken
    )
}

suspend fun getInfoAboutDriveUser(): About {
    return App.googleDriveService.About().get()
        .setFields("storageQuota, maxUploadSize, exportFormats").execute()
}

/**
 * A null quota limit is treated as unlimited by using Long.MAX_VALUE, so the result is that
 * maximum minus current usage.
 */
fun getFreeSpaceOnGoogleDrive(aboutUser: About): Long {
    return (aboutUser.storageQuota.limit ?: Long.MAX_VALUE) - aboutUser.storageQuota.usage
}

private fun createRestoreDirectory(): String {
    val directory = File()
    // The US locale keeps the month abbreviation and AM/PM marker in English. The name is the
    // restore prefix followed by the date and 12-hour time in parentheses.
    val df = SimpleDateFormat("(MMM d, yyyy 'at' hh:mm aa)", Locale.US)
    val todaysDate = df.format(Calendar.getInstance().time)
    directory.name = "$RESTORE_DIRECTORY_NAME $todaysDate"
    directory.mimeType = DRIVE_FOLDER_MIME_TYPE
    // The root alias places the restore folder at the top level of the user's Drive.
    directory.parents = Collections.singletonList(GOOGLE_DRIVE_ROOT_DIRECTORY_ALIAS)

    val restoreDirectory = App.googleDriveService.files().create(directory)
        .setFields("id, name, parents")
        .execute()

    return restoreDirectory.id
}

/**
 * Sends metadata and content in one client-library request. The content type is whatever the
 * DocumentFile reports, which may be null.
 */
@Throws(IOException::class)
private fun uploadSmallFile(documentFileToUpload: DocumentFile, parentId: String) {
    val uploadFile = File()
    uploadFile.name = documentFileToUpload.name
    uploadFile.parents = Collections.singletonList(parentId)

    val inputStream = App.appContext.contentResolver.openInputStream(documentFileToUpload.uri)!!

    val mediaContent = InputStreamContent(
        documentFileToUpload.type,
        BufferedInputStream(inputStream)
    )

    App.googleDriveService.files().create(uploadFile, mediaContent)
        .setFields("id, parents")
        .execute()
}

/**
 * Opens a resumable session by POSTing only JSON metadata. The declared MIME type and total length
 * are announced in the X-Upload headers.
 */
@Throws(IOException::class)
private suspend fun uploadLargeFileMetadata(documentFileToUpload: DocumentFile, parentId: String, accessToken: String, restoreCopierInterface: RestoreCopierInterface) {

    val fileMimeType = documentFileToUpload.type ?: UNKNOWN_FILE_MIME_TYPE

    val fileSizeInBytes = documentFileToUpload.length()

    // Start the upload
    val initUri = URL("https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable")
    // JSONObject.quote escapes and quotes the file name, so characters such as quotation marks
    // cannot break the JSON body.
    val gson = """{"name": ${JSONObject.quote(documentFileToUpload.name.toString())}, "parents": ["${parentId}"]}"""
    val httpURLConnection = initUri.openConnection() as HttpURLConnection

    with(httpURLConnection) {
        requestMethod = "POST"
        doInput = true
        doOutput = true
        setRequestProperty("Authorization", "Bearer $accessToken")
        setRequestProperty("X-Upload-Content-Type", fileMimeType)
        setRequestProperty("X-Upload-Content-Length", "$fileSizeInBytes")
        setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        setRequestProperty(
            "Content-Length", String.format(Locale.ENGLISH, "%d", gson.toByteArray().size)
        )
    }

    val os = httpURLConnection.outputStream
    val input = gson.toByteArray()
    os.write(input)
    os.close()

    httpURLConnection.connect()

    // Only status 200 is accepted, and the session URL comes from its Location header. Any other
    // status throws and aborts the restore walk.
    if (httpURLConnection.responseCode == 200) {
        val uploadSessionUrl = URL(httpURLConnection.getHeaderField("location"))
        uploadLargeFileContent(documentFileToUpload, uploadSessionUrl, fileSizeInBytes, fileMimeType, restoreCopierInterface)
    } else {
        throw IOException(
            "Unable to start upload: HTTP response code ${httpURLConnection.responseCode} - ${httpURLConnection.responseMessage}"
        )
    }
}

/**
 * Sends the file in sequential PUTs of one chunk each until the server answers 200 or 201, or
 * throws on a status of 400 or above. Every other status repeats the loop.
 */
@Throws(IOException::class)
private suspend fun uploadLargeFileContent(documentFileToUpload: DocumentFile, uploadSessionUrl: URL, fileSizeInBytes: Long, mimeType: String, restoreCopierInterface: RestoreCopierInterface) {

    val inputStream = App.appContext.contentResolver.openInputStream(documentFileToUpload.uri)!!

    inputStream.use {
        var bytesTransferred = 0L
        var numBytesToCopy = CHUNK_SIZE_IN_BYTES.toLong()
        var i = 0
        // Bytes already consumed from the stream, which is shared by all chunks
        var streamPosition = 0L

        while (true) {
            if (fileSizeInBytes > CHUNK_SIZE_IN_BYTES) {
                withContext(Dispatchers.Main) {
                    // Example: for a 10 MiB file, after one chunk the value is 4194304 * 100 /
                    // 10485760 = 40.0.
                    restoreCopierInterface.restoreCopierAssetDidProgress(bytesTransferred * 100f / fileSizeInBytes)
                }
            }

            val httpURLConnection = uploadSessionUrl.openConnection() as HttpURLConnection
            httpURLConnection.requestMethod = "PUT"
            httpURLConnection.doOutput = true
            httpURLConnection.connectTimeout = 30000
            httpURLConnection.setRequestProperty("Content-Type", mimeType)

            // The final chunk is clipped to what remains. For a 10485760-byte file the third chunk
            // starts at 8388608 and shrinks to 2097152 bytes.
            if (bytesTransferred + numBytesToCopy > fileSizeInBytes) {
                numBytesToCopy = fileSizeInBytes - bytesTransferred
            }

            httpURLConnection.setRequestProperty(
                "Content-Length",
                String.format(Locale.ENGLISH, "%d", numBytesToCopy)
            )
            // Example: the first chunk sends bytes 0-4194303/10485760, and the clipped last one
            // sends bytes 8388608-10485759/10485760.
            httpURLConnection.setRequestProperty(
                "Content-Range",
                "bytes $bytesTransferred-${bytesTransferred + numBytesToCopy - 1}/$fileSizeInBytes"
            )

            val byteArray = ByteArray(numBytesToCopy.toInt())

            // The stream can only move forward, so it is skipped from its current position up to
            // bytesTransferred. On the first pass nothing is skipped.
            streamPosition += it.skip((bytesTransferred - streamPosition).coerceAtLeast(0))

            // read may return fewer bytes than requested, so it repeats until the buffer is full
            // or read returns -1 at end of stream.
            var bytesRead = 0
            while (bytesRead < byteArray.size) {
                val count = it.read(byteArray, bytesRead, byteArray.size - bytesRead)
                if (count < 0) break
                bytesRead += count
            }
            streamPosition += bytesRead

            val oStream = httpURLConnection.outputStream
            oStream.write(byteArray)
            oStream.close()

            httpURLConnection.connect()

            logMessage(
                "GoogleDriveTools",
                "Code ${httpURLConnection.responseCode} - ${httpURLConnection.responseMessage}, Byte range uploaded successfully: ${httpURLConnection.getHeaderField("Range")}"
            )

            val range = httpURLConnection.getHeaderField("Range")

            // The position advances only when the server's Range header ends at the last byte just
            // sent. Otherwise bytesTransferred is unchanged and the same range is requested again
            // on the next pass.
            if (range != null && range.split("-")[1].toLong() == bytesTransferred + numBytesToCopy - 1) {
                i++
                bytesTransferred = i * numBytesToCopy
            }

            // Done uploading
            if (httpURLConnection.responseCode == HttpURLConnection.HTTP_OK || httpURLConnection.responseCode == HttpURLConnection.HTTP_CREATED) {
                return
            }

            if (httpURLConnection.responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw IOException(
                    "Unable to upload chunk: HTTP response code ${httpURLConnection.responseCode} - ${httpURLConnection.responseMessage}"
                )
            }
        }
    }
}

/**
 * Maps the three Workspace editor types to an Office file extension and export MIME type. Any
 * other type gets an empty extension and the generic binary type.
 */
fun getGoogleWorkspaceExportInfo(asset: GoogleDriveAsset): Pair<String, String> {
    return when (asset.mimeType) {
        "application/vnd.google-apps.document" -> Pair(
            ".docx",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        )
        "application/vnd.google-apps.spreadsheet" -> Pair(
            ".xlsx",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        "application/vnd.google-apps.presentation" -> Pair(
            ".pptx",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )
        else -> Pair("", "application/octet-stream")
    }
}

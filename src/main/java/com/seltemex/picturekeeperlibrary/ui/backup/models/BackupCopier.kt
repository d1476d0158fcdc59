package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.interfaces.DriveStateInterface
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosTools
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.BACKUPS_DIR
import com.seltemex.picturekeeperlibrary.utils.BACKUP_COPIER_CURRENT_ASSET_TIMEOUT_IN_MILLIS
import com.seltemex.picturekeeperlibrary.utils.PKAssetSource
import com.seltemex.picturekeeperlibrary.utils.UPDATE_PROGRESS_SIZE_IN_BYTES
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.createTemporaryFolder
import com.seltemex.picturekeeperlibrary.utils.fetchCurrentBatteryPercentage
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.isOutOfSpaceException
import com.seltemex.picturekeeperlibrary.utils.phoneFreeSpace
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_BACKUP_FAILED
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_BACKUP_SEARCHER_DONE
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_BACKUP_SEARCHER_START
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_BACKUP_SUCCESSFUL
import com.seltemex.picturekeeperlibrary.utils.logging.PARAM_BACKUP_FAILED_REASON
import com.seltemex.picturekeeperlibrary.utils.logging.PARAM_BACKUP_SEARCHER_DONE_FILES_SKIPPED
import com.seltemex.picturekeeperlibrary.utils.logging.PARAM_BACKUP_SEARCHER_DONE_PHOTOS_FOUND
import com.seltemex.picturekeeperlibrary.utils.logging.PARAM_BACKUP_SEARCHER_DONE_VIDEOS_FOUND
import com.seltemex.picturekeeperlibrary.utils.logging.TrackedError
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logBackupCopierTimeoutEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logCantAccessDeviceNameDirectoryEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logGooglePhotosApiExceptionEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.recordTrackedError
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.coroutineContext

/**
 * Copies the assets queued in BackupData.instance to the drive, one at a time, off the main
 * thread, and reports each step to its BackupCopierInterface on the main thread.
 *
 * An INCREMENTAL backup first searches the phone for what to copy: the files of the kinds the
 * backup options enable, less those the transfer records show were copied before (a clone backup
 * copies them again), and a fresh contacts file. The other backup types copy what their screen
 * queued.
 *
 * A phone file goes to "Backups/<device name>/<album>/<file name>" on the drive, where the album
 * is the folder it is in on the phone; a file made by a photo tool goes to the drive path it was
 * queued with. Each copied file is recorded in the transfer records (so the next incremental
 * backup skips it) and in the drive's data files for the desktop app.
 *
 * In manual-backup mode there is no drive on the phone: the files are kept on the phone instead,
 * in the same layout under the app's external files folder, for the desktop app to take to the
 * drive at the manual backup.
 *
 * The copy stops early, and the screen hears backupCopierFailed, when the battery runs low, the
 * drive is unplugged or full, several files in a row can't be written, or Google Photos can't be
 * reached; BackupData.instance.backupStatus says which.
 */
class BackupCopier private constructor(
    private val delegate: Fragment,
    private val context: BaseActivity,
    private val backupCopierInterface: BackupCopierInterface
) : DriveStateInterface {

    companion object {
        private const val TAG = "BackupCopier"

        /** Below this battery level (in percent) a backup neither starts nor goes on. */
        private const val MINIMUM_BATTERY_PERCENTAGE = 10

        /** This many files in a row that can't be written mean the drive itself is failing. */
        private const val MAX_CONSECUTIVE_WRITE_FAILURES = 3

        private const val COPY_BUFFER_SIZE = 256 * 1024

        /** FAT32 drives can't hold a file of this size or more. */
        private const val FOUR_GIB = 4L * 1024 * 1024 * 1024

        /**
         * [delegate] is the screen the copy belongs to; callbacks stop once it has left.
         * [context] is kept awake while the copy runs.
         */
        fun newInstance(
            delegate: Fragment,
            context: BaseActivity,
            backupCopierInterface: BackupCopierInterface
        ): BackupCopier = BackupCopier(delegate, context, backupCopierInterface)
    }

    /** How a run ended. */
    private enum class Outcome { COMPLETE, FAILED, CANCELLED, PAUSED_FOR_KEEP_SAFE }

    /** The end of one asset's copy. */
    private enum class AssetResult { COPIED, SOURCE_UNREADABLE, WRITE_FAILED, TOO_LARGE_FOR_FAT32 }

    /** Ends the whole run with [status] from anywhere inside the copy of one asset. */
    private class BackupFailure(val status: BackupData.BackupStatus, val trackedError: TrackedError) : Exception()

    /** Thrown inside a copy when the user (or a KeepSafe purchase) stopped the run. */
    private class BackupStopped : Exception()

    /** Not tied to a screen, so the copy goes on while screens come and go. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var outcomeRequestedByUser: Outcome? = null

    @Volatile
    private var driveWasDisconnected = false

    /** Bytes still free where the files go, or -1 when unknown. */
    private var freeSpaceInBytes = -1L

    /** Where manual-backup files are kept, in place of the drive. */
    private val manualBackupFolder: File
        get() = App.appContext.getExternalFilesDir(null) ?: App.appContext.filesDir

    fun startBackup() {
        val backupData = BackupData.instance
        backupData.backupStatus = BackupData.BackupStatus.IN_PROGRESS
        logMessage(TAG, "Starting ${backupData.backupType} backup (manual: ${App.isManualBackup})")
        context.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!App.isManualBackup) {
            PKDrive.instance.addInterface(this)
        }

        scope.launch {
            val outcome = try {
                runBackup()
            } catch (failure: BackupFailure) {
                failBackup(failure)
            } catch (stopped: BackupStopped) {
                outcomeRequestedByUser ?: Outcome.CANCELLED
            } catch (throwable: Throwable) {
                logMessage(TAG, "Backup failed unexpectedly: ${throwable.stackTraceToString()}")
                backupData.backupStatus = BackupData.BackupStatus.FAILURE_UNKNOWN_ERROR
                Outcome.FAILED
            }
            finishBackup(outcome)
        }
    }

    /** The user asked to stop; what was copied stays, and the screen hears backupCopierCancelled. */
    fun cancelBackupUserPrompted() {
        logMessage(TAG, "User cancelled the backup")
        outcomeRequestedByUser = Outcome.CANCELLED
    }

    /**
     * The user subscribed to KeepSafe from the ad shown during the copy. The copy pauses without
     * telling the screen, since the paywall tells the user and navigates; "Resume Backup" picks
     * up where it stopped.
     */
    fun cancelBackupAfterSubscribingToKeepSafeViaAd() {
        logMessage(TAG, "Pausing the backup after a KeepSafe subscription")
        outcomeRequestedByUser = Outcome.PAUSED_FOR_KEEP_SAFE
    }

    override fun usbWasDisconnected() {
        driveWasDisconnected = true
    }

    private suspend fun runBackup(): Outcome {
        val backupData = BackupData.instance
        if (backupData.backupType == BackupData.BackupType.INCREMENTAL) {
            searchForAssetsToBackUp()
        }
        outcomeRequestedByUser?.let { return it }

        val assets = backupData.backupPhotos + backupData.backupVideos + backupData.backupAudio +
                backupData.backupDocuments + backupData.backupContacts + backupData.backupOthers
        // The counts are taken from the queue as it is now, since a screen may have taken assets
        // out of it (such as files the user chose not to back up again).
        backupData.assetsToCopy.set(assets.size)
        backupData.assetsCopied.set(0)
        backupData.assetsFailed.set(0)
        backupData.bytesCopied.set(0L)
        backupData.bytesToCopy.set(assets.sumOf { it.fileSize })
        backupData.weightedProgressTotalForCopyPhase.set(0)
        backupData.weightedProgressCurrentValueForCopyPhase.set(0)
        assets.forEach { backupData.updateWeightedProgressForCopyPhase(it) }
        logMessage(TAG, "${assets.size} files to copy (${backupData.bytesToCopy.get()} bytes)")
        if (assets.isEmpty()) return finishedCopyPhase()

        checkBattery()
        freeSpaceInBytes = if (App.isManualBackup) phoneFreeSpace else prepareDrive()

        var consecutiveWriteFailures = 0
        for (asset in assets) {
            outcomeRequestedByUser?.let { return it }
            checkDriveIsConnected()
            checkBattery()
            if (freeSpaceInBytes >= 0 && asset.fileSize > freeSpaceInBytes) {
                throw lowStorageFailure()
            }

            callBack { backupCopierInterface.backupCopierDidStartCopyAsset(asset) }
            val result = withTimeoutOrNull(BACKUP_COPIER_CURRENT_ASSET_TIMEOUT_IN_MILLIS.toLong()) {
                copyAsset(asset)
            }
            when (result) {
                AssetResult.COPIED -> {
                    consecutiveWriteFailures = 0
                    backupData.assetsCopied.incrementAndGet()
                    backupData.bytesCopied.addAndGet(asset.fileSize)
                    if (freeSpaceInBytes >= 0) freeSpaceInBytes -= asset.fileSize
                }
                null -> {
                    logBackupCopierTimeoutEvent("Copy of ${asset.relativeOrFullPath} took longer than $BACKUP_COPIER_CURRENT_ASSET_TIMEOUT_IN_MILLIS ms")
                    recordTrackedError(TrackedError.FILE_SKIPPED_BACKUP_TIMEOUT)
                    backupData.assetsFailed.incrementAndGet()
                }
                AssetResult.SOURCE_UNREADABLE -> backupData.assetsFailed.incrementAndGet()
                AssetResult.TOO_LARGE_FOR_FAT32 -> {
                    recordTrackedError(TrackedError.FILE_TOO_LARGE_FOR_FAT32)
                    backupData.assetsSkipped.incrementAndGet()
                }
                AssetResult.WRITE_FAILED -> {
                    recordTrackedError(TrackedError.IO_ERROR_DURING_BACKUP)
                    backupData.assetsFailed.incrementAndGet()
                    consecutiveWriteFailures++
                    if (consecutiveWriteFailures >= MAX_CONSECUTIVE_WRITE_FAILURES) {
                        throw BackupFailure(BackupData.BackupStatus.FAILURE_IO_ERROR, TrackedError.BACKUP_FAILED_REPEATED_IO_ERRORS)
                    }
                }
            }
            backupData.weightedProgressCurrentValueForCopyPhase.addAndGet(asset.weightedProgressValue)
            callBack { backupCopierInterface.backupCopierDidCompleteCopyAsset(asset, result == AssetResult.COPIED) }
        }
        return finishedCopyPhase()
    }

    private fun finishedCopyPhase(): Outcome {
        if (BackupData.instance.backupType == BackupData.BackupType.INCREMENTAL) {
            // From now on the home screen offers to resume rather than start.
            prefs.lastBackupTimestamp = System.currentTimeMillis()
        }
        return Outcome.COMPLETE
    }

    /**
     * Queues the phone's files that are not on the drive yet, as the backup options choose them.
     * The options sheet hides music and documents in manual-backup mode, and contacts there for
     * UB drives, so those are left out in the same cases.
     */
    private fun searchForAssetsToBackUp() {
        val backupData = BackupData.instance
        val isCloneBackup = prefs.isCloneBackupEnabled || (appIsInTestMode && prefs.alwaysCloneBackups)
        logAnalyticsEvent(EVENT_BACKUP_SEARCHER_START)

        val candidates = if (prefs.isIgnoreLocalFilesDuringBackupsEnabled) {
            emptyList()
        } else {
            fetchPhoneAssetsFromMediaStore(
                includePhotos = prefs.isPhotoBackupEnabled,
                includeVideos = prefs.isVideoBackupEnabled,
                includeMusic = prefs.isMusicBackupEnabled && !App.isManualBackup,
                includeDocuments = prefs.isDocumentBackupEnabled && !App.isManualBackup
            )
        }
        for (asset in candidates) {
            if (outcomeRequestedByUser != null) return
            if (!isCloneBackup && BackupDbHelper.instance.assetIsAlreadyInDatabase(asset)) {
                backupData.assetsSkipped.incrementAndGet()
                continue
            }
            if (!backupData.isAssetAlreadyCachedInBackupData(asset)) {
                backupData.addAssetToBackupData(asset)
            }
        }

        if (prefs.isContactsBackupEnabled && !(App.isManualBackup && isAnyUbModule())) {
            writeContactsFileForBackup()?.let { contactsAsset ->
                // The same contacts as last time need no new copy.
                if (!isSameFileAlreadyAtDestination(contactsAsset)) {
                    backupData.addAssetToBackupData(contactsAsset)
                }
            }
        }

        logMessage(TAG, "Search found ${backupData.backupPhotos.size} photos, ${backupData.backupVideos.size} videos, " +
                "${backupData.backupAudio.size} music files, ${backupData.backupDocuments.size} documents and " +
                "${backupData.backupContacts.size} contacts files to copy; ${backupData.assetsSkipped.get()} were copied before")
        logAnalyticsEvent(
            EVENT_BACKUP_SEARCHER_DONE,
            listOf(
                Pair(PARAM_BACKUP_SEARCHER_DONE_PHOTOS_FOUND, backupData.backupPhotos.size.toString()),
                Pair(PARAM_BACKUP_SEARCHER_DONE_VIDEOS_FOUND, backupData.backupVideos.size.toString()),
                Pair(PARAM_BACKUP_SEARCHER_DONE_FILES_SKIPPED, backupData.assetsSkipped.get().toString())
            )
        )
    }

    /**
     * Makes sure the phone's folder on the drive can be reached and returns the drive's free
     * space (-1 when unknown).
     */
    private suspend fun prepareDrive(): Long {
        checkDriveIsConnected()
        val deviceDirectoryPath = "$BACKUPS_DIR/${App.deviceName}"
        if (UsbAsset.getAssetAtRelativePath(deviceDirectoryPath, true, true) == null) {
            checkDriveIsConnected()
            logCantAccessDeviceNameDirectoryEvent("Couldn't fetch or create $deviceDirectoryPath on the drive")
            throw BackupFailure(BackupData.BackupStatus.FAILURE_IO_ERROR, TrackedError.BACKUP_FAILED_FETCHING_DEVICE_DIR)
        }
        return PKDrive.instance.getDriveStorageCalculations().first
    }

    /** The path [asset] gets on the drive (or in the manual-backup folder). */
    private fun fetchDestinationRelativePath(asset: PhoneAsset): String =
        if (asset.assetSource == PKAssetSource.PHOTO_TOOL) {
            asset.relativeOrFullPath.trimStart('/')
        } else {
            "$BACKUPS_DIR/${App.deviceName}/${asset.albumName}/${asset.assetName}"
        }

    private fun isSameFileAlreadyAtDestination(asset: PhoneAsset): Boolean {
        val relativePath = fetchDestinationRelativePath(asset)
        return if (App.isManualBackup) {
            File(manualBackupFolder, relativePath).let { it.isFile && it.length() == asset.fileSize }
        } else {
            PKDrive.instance.rootDirectory != null &&
                    UsbAsset.getAssetAtRelativePath(relativePath, false, false, false)?.fileSize == asset.fileSize
        }
    }

    /**
     * Copies one asset and records it. Ends the run (by throwing) when the drive is gone or full,
     * or Google Photos can't be reached.
     */
    private suspend fun copyAsset(asset: PhoneAsset): AssetResult {
        val relativePath = fetchDestinationRelativePath(asset)
        var downloadedFile: File? = null
        try {
            val input: InputStream = if (asset is GooglePhotosAsset) {
                downloadedFile = downloadGooglePhotosAsset(asset)
                FileInputStream(downloadedFile)
            } else {
                try {
                    App.appContext.contentResolver.openInputStream(asset.uri)
                } catch (e: Exception) {
                    logMessage(TAG, "Couldn't open ${asset.relativeOrFullPath}: ${e.localizedMessage}")
                    null
                } ?: return AssetResult.SOURCE_UNREADABLE
            }
            return input.use {
                if (App.isManualBackup) keepOnPhone(asset, it, relativePath) else writeToDrive(asset, it, relativePath)
            }
        } finally {
            downloadedFile?.delete()
        }
    }

    private suspend fun writeToDrive(asset: PhoneAsset, input: InputStream, relativePath: String): AssetResult {
        val directoryPath = relativePath.substringBeforeLast("/", "")
        val fileName = relativePath.substringAfterLast("/")
        val directory = UsbAsset.getAssetAtRelativePath(directoryPath, true, true)
        val usbAsset = try {
            directory?.createAssetInThisDirectoryAsset(fileName, asset.fileSize, asset.creationTimestamp)
        } catch (throwable: Throwable) {
            logMessage(TAG, "Couldn't create $relativePath on the drive: ${throwable.stackTraceToString()}")
            null
        }
        if (usbAsset == null) {
            checkDriveIsConnected()
            return AssetResult.WRITE_FAILED
        }

        val bytesWritten = try {
            usbAsset.getOutputStream().use { output -> copyStream(asset, input, output) }
        } catch (throwable: Throwable) {
            // A partial file must not stay behind, or a later scan would take it for a backup.
            usbAsset.deleteThisAsset(false)
            return classifyWriteFailure(asset, relativePath, throwable)
        }

        usbAsset.fileSize = bytesWritten
        asset.fileSize = bytesWritten
        countCopiedFileInDriveData(usbAsset)
        DriveData.instance.cacheDriveSyncData(usbAsset)
        BackupDbHelper.instance.insertPhoneAssetIntoDatabase(asset, usbAsset)
        return AssetResult.COPIED
    }

    private suspend fun keepOnPhone(asset: PhoneAsset, input: InputStream, relativePath: String): AssetResult {
        val file = File(manualBackupFolder, relativePath)
        val bytesWritten = try {
            file.parentFile?.mkdirs()
            file.outputStream().use { output -> copyStream(asset, input, output) }
        } catch (throwable: Throwable) {
            file.delete()
            return classifyWriteFailure(asset, relativePath, throwable)
        }
        asset.fileSize = bytesWritten
        BackupDbHelper.instance.insertPhoneAssetIntoDatabase(asset, null)
        return AssetResult.COPIED
    }

    /**
     * A stop, a full drive and a lost drive end the run; anything else fails only this file. Read
     * errors were turned into SOURCE_UNREADABLE by copyStream.
     */
    private fun classifyWriteFailure(asset: PhoneAsset, relativePath: String, throwable: Throwable): AssetResult {
        when {
            // Coroutine cancellation (the per-file timeout) must reach withTimeoutOrNull.
            throwable is CancellationException -> throw throwable
            throwable is BackupStopped || throwable is BackupFailure -> throw throwable
            throwable is SourceReadException -> {
                logMessage(TAG, "Couldn't read ${asset.relativeOrFullPath}: ${throwable.cause?.localizedMessage}")
                return AssetResult.SOURCE_UNREADABLE
            }
            isOutOfSpaceException(TAG, throwable) -> throw lowStorageFailure()
        }
        checkDriveIsConnected()
        if (asset.fileSize >= FOUR_GIB && !App.isManualBackup) {
            logMessage(TAG, "Couldn't write $relativePath of ${asset.fileSize} bytes, too large for a FAT32 drive")
            return AssetResult.TOO_LARGE_FOR_FAT32
        }
        logMessage(TAG, "Couldn't write $relativePath: ${throwable.stackTraceToString()}")
        return AssetResult.WRITE_FAILED
    }

    /** A read error of the source, told apart from a write error of the destination. */
    private class SourceReadException(cause: IOException) : Exception(cause)

    /**
     * Copies [input] to [output] and returns the bytes copied, reporting progress every
     * UPDATE_PROGRESS_SIZE_IN_BYTES and checking between chunks whether the run was stopped.
     */
    private suspend fun copyStream(asset: PhoneAsset, input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(COPY_BUFFER_SIZE)
        var bytesCopied = 0L
        var bytesAtLastReport = 0L
        while (true) {
            coroutineContext.ensureActive()
            if (outcomeRequestedByUser != null) throw BackupStopped()
            if (driveWasDisconnected && !App.isManualBackup) throw disconnectedFailure()
            val count = try {
                input.read(buffer)
            } catch (e: IOException) {
                throw SourceReadException(e)
            }
            if (count < 0) break
            output.write(buffer, 0, count)
            bytesCopied += count
            if (bytesCopied - bytesAtLastReport >= UPDATE_PROGRESS_SIZE_IN_BYTES && asset.fileSize > 0) {
                bytesAtLastReport = bytesCopied
                val progress = (bytesCopied * 100f / asset.fileSize).coerceAtMost(100f)
                callBack { backupCopierInterface.backupAssetDidProgress(asset, progress) }
            }
        }
        output.flush()
        callBack { backupCopierInterface.backupAssetDidProgress(asset, 100f) }
        return bytesCopied
    }

    /**
     * Downloads a picked Google Photos item into the copier's cache folder, so that its size is
     * known and a dropped connection doesn't leave half a file on the drive.
     */
    private suspend fun downloadGooglePhotosAsset(asset: GooglePhotosAsset): File {
        val folder = createTemporaryFolder(BACKUP_COPIER_TEMP_DIR)
            ?: throw BackupFailure(BackupData.BackupStatus.FAILURE_IO_ERROR, TrackedError.BACKUP_FAILED_LOW_PHONE_SPACE)
        val file = File(folder, "google-photos-download")
        try {
            val input = GooglePhotosTools.fetchMediaFileInputStream(asset, isDownloadingAsset = true)
                ?: throw IOException("Google Photos returned no file for ${asset.assetName}")
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
            asset.fileSize = file.length()
            return file
        } catch (throwable: Throwable) {
            file.delete()
            if (throwable is CancellationException) throw throwable
            if (isOutOfSpaceException(TAG, throwable)) {
                throw BackupFailure(BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE, TrackedError.BACKUP_FAILED_LOW_PHONE_SPACE)
            }
            if (!isConnectedToInternet()) {
                throw BackupFailure(BackupData.BackupStatus.FAILURE_LOST_CONNECTION, TrackedError.BACKUP_FAILED_LOST_CONNECTION)
            }
            logGooglePhotosApiExceptionEvent("Download of ${asset.assetName} failed: ${throwable.stackTraceToString()}")
            throw BackupFailure(BackupData.BackupStatus.FAILURE_GOOGLE_PHOTOS_API_EXCEPTION, TrackedError.BACKUP_FAILED_GOOGLE_PHOTOS_API)
        }
    }

    /** Keeps DriveData's counts of what is on the drive in step, as a scan would count the file. */
    private fun countCopiedFileInDriveData(usbAsset: UsbAsset) {
        val driveData = DriveData.instance
        driveData.filesSaved++
        when (usbAsset.assetType) {
            PKAssetType.VIDEO -> {
                driveData.videosSaved++
                driveData.videoSize += usbAsset.fileSize
            }
            PKAssetType.PHOTO -> {
                driveData.photosSaved++
                driveData.photoSize += usbAsset.fileSize
            }
            else -> {
                driveData.othersSaved++
                driveData.otherSize += usbAsset.fileSize
            }
        }
    }

    private fun checkBattery() {
        val batteryPercentage = fetchCurrentBatteryPercentage()
        // -1 means the phone doesn't report it, which must not stop a backup.
        if (batteryPercentage in 0 until MINIMUM_BATTERY_PERCENTAGE) {
            logMessage(TAG, "Stopping the backup at $batteryPercentage% battery")
            throw BackupFailure(BackupData.BackupStatus.FAILURE_LOW_BATTERY, TrackedError.BACKUP_CANCELLED_LOW_BATTERY)
        }
    }

    private fun checkDriveIsConnected() {
        if (App.isManualBackup) return
        if (driveWasDisconnected || !PKDrive.instance.isDriveConnected || PKDrive.instance.rootDirectory == null) {
            throw disconnectedFailure()
        }
    }

    private fun disconnectedFailure() =
        BackupFailure(BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED, TrackedError.DRIVE_DISCONNECTED_DURING_BACKUP)

    private fun lowStorageFailure() = BackupFailure(
        BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE,
        if (App.isManualBackup) TrackedError.BACKUP_FAILED_LOW_PHONE_SPACE else TrackedError.BACKUP_FAILED_LOW_DRIVE_SPACE
    )

    private fun failBackup(failure: BackupFailure): Outcome {
        logMessage(TAG, "Backup failed: ${failure.status}")
        recordTrackedError(failure.trackedError)
        BackupData.instance.backupStatus = failure.status
        return Outcome.FAILED
    }

    private suspend fun finishBackup(outcome: Outcome) {
        val backupData = BackupData.instance
        if (!App.isManualBackup) {
            PKDrive.instance.removeInterface(this)
        }
        createTemporaryFolder(BACKUP_COPIER_TEMP_DIR)?.listFiles()?.forEach { it.delete() }
        if (backupData.backupType == BackupData.BackupType.GOOGLE_PHOTOS) {
            GooglePhotosPickerNetwork.sessionId?.let { GooglePhotosTools.deletePickerSession(it) }
        }
        logMessage(
            TAG, "Backup ended ($outcome): ${backupData.assetsCopied.get()} of ${backupData.assetsToCopy.get()} " +
                    "files copied, ${backupData.assetsFailed.get()} failed, ${backupData.assetsSkipped.get()} skipped"
        )
        if (outcome == Outcome.FAILED) {
            logAnalyticsEvent(EVENT_BACKUP_FAILED, listOf(Pair(PARAM_BACKUP_FAILED_REASON, backupData.backupStatus.name)))
        } else {
            backupData.backupStatus = BackupData.BackupStatus.INACTIVE
            if (outcome == Outcome.COMPLETE) logAnalyticsEvent(EVENT_BACKUP_SUCCESSFUL)
        }

        withContext(Dispatchers.Main) {
            context.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            if (!delegate.isAdded) return@withContext
            when (outcome) {
                Outcome.COMPLETE -> backupCopierInterface.backupCopierComplete()
                Outcome.FAILED -> backupCopierInterface.backupCopierFailed()
                Outcome.CANCELLED -> backupCopierInterface.backupCopierCancelled()
                // The paywall that paused the copy tells the user itself.
                Outcome.PAUSED_FOR_KEEP_SAFE -> {}
            }
        }
    }

    /** Runs a per-asset callback on the main thread while the screen is still there. */
    private suspend fun callBack(block: suspend () -> Unit) {
        withContext(Dispatchers.Main) {
            if (delegate.isAdded) block()
        }
    }
}

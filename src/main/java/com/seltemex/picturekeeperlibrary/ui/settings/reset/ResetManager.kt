package com.seltemex.picturekeeperlibrary.ui.settings.reset

import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.DriveStateInterface
import com.seltemex.picturekeeperlibrary.interfaces.ResetInterface
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.backup.models.ResetUploadsRequest
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_RESET_STARTED
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Erases what a ResetType names, off the main thread, and tells the listener how it goes. The work
 * runs in the fragment's lifecycle scope, so leaving the screen stops it between two files. While
 * it runs the screen is kept on (erasing a full drive takes a while), and unplugging the drive
 * cancels it.
 */
class ResetManager(
    private val fragment: Fragment,
    private val activity: BaseActivity,
    private val listener: ResetInterface
) : DriveStateInterface {

    /**
     * Set by cancelReset() or a disconnect; the erase loops stop at the next file, so a file is
     * either erased or left whole.
     */
    @Volatile
    private var isCanceled = false

    /** The last whole percent reported, so the listener hears each percent once. */
    private var lastReportedPercentage = -1

    fun startReset(type: ResetType) {
        logMessage(TAG, "Reset started: ${type.name}")
        logAnalyticsEvent(EVENT_RESET_STARTED)

        isCanceled = false
        lastReportedPercentage = -1
        listener.resetStarted()

        val touchesDrive = type == ResetType.ERASE_FILES ||
                type == ResetType.ERASE_FILES_AND_BACKUP_RECORDS ||
                type == ResetType.FACTORY
        if (touchesDrive) {
            PKDrive.instance.addInterface(this)
        }
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        fragment.lifecycleScope.launch {
            val result = try {
                withContext(Dispatchers.IO) { performReset(type) }
            } finally {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                if (touchesDrive) {
                    PKDrive.instance.removeInterface(this@ResetManager)
                }
            }

            when (result) {
                ResetResult.COMPLETED -> {
                    logMessage(TAG, "Reset completed: ${type.name}")
                    PhoneHomeData.instance.setBoolValue(
                        if (type == ResetType.ERASE_UPLOAD_RECORDS) PhoneHomeData.kPhoneHomeIsWifiResetSuccessfulKey
                        else PhoneHomeData.kPhoneHomeIsDriveResetSuccessfulKey,
                        true
                    )
                    listener.resetProgressed(1f)
                    listener.resetCompleted()
                }
                ResetResult.CANCELED -> {
                    logMessage(TAG, "Reset canceled: ${type.name}")
                    listener.resetCanceled()
                }
                // Only the server's upload records can fail this way; the drive's are erased file
                // by file.
                ResetResult.FAILED -> {
                    logMessage(TAG, "Reset failed: ${type.name}")
                    Toast.makeText(
                        activity,
                        "The reset could not be completed. Please check your connection and try again.",
                        Toast.LENGTH_LONG
                    ).show()
                    listener.resetCanceled()
                }
            }
        }
    }

    /** Stops a running reset before the next file; the listener then hears resetCanceled(). */
    fun cancelReset() {
        isCanceled = true
    }

    override fun usbWasDisconnected() {
        logMessage(TAG, "Drive disconnected during a reset")
        isCanceled = true
    }

    private enum class ResetResult { COMPLETED, CANCELED, FAILED }

    private suspend fun performReset(type: ResetType): ResetResult {
        return when (type) {
            ResetType.ERASE_FILES -> eraseBackedUpFiles()
            ResetType.ERASE_BACKUP_RECORDS, ResetType.MANUAL_BACKUP_RESET -> {
                eraseBackupRecords()
                ResetResult.COMPLETED
            }
            ResetType.ERASE_FILES_AND_BACKUP_RECORDS -> {
                // The records go only once the files are gone, so a cancelled reset leaves the
                // records of the files still on the drive.
                val result = eraseBackedUpFiles()
                if (result == ResetResult.COMPLETED) eraseBackupRecords()
                result
            }
            ResetType.ERASE_UPLOAD_RECORDS -> eraseUploadRecords()
            ResetType.FACTORY -> {
                val result = eraseDriveContents()
                if (result == ResetResult.COMPLETED) eraseBackupRecords()
                result
            }
        }
    }

    /**
     * Erases every file under the drive's Backups folder, then the folder itself (with the empty
     * folders left in it). The desktop app learns of the erased files from the sync file.
     */
    private suspend fun eraseBackedUpFiles(): ResetResult {
        val backupsDirectory = UsbAsset.getAssetAtRelativePath(BACKUPS_DIRECTORY_NAME, false, true)
            ?: return ResetResult.COMPLETED
        val files = backupsDirectory.fetchRecursiveAssetsWithoutDirectoriesUnsorted()
        logMessage(TAG, "Erasing ${files.size} file(s) under $BACKUPS_DIRECTORY_NAME")

        val erasedPaths = mutableSetOf<String>()
        val result = eraseFiles(files, erasedPaths)
        if (result == ResetResult.COMPLETED && !backupsDirectory.deleteThisAsset(false)) {
            logMessage(TAG, "Could not erase the $BACKUPS_DIRECTORY_NAME folder itself")
        }
        // Paths carry a leading "/", as in the drive's data file.
        if (erasedPaths.isNotEmpty()) {
            DriveData.instance.writeRemovedPathsToSyncFile(erasedPaths)
        }
        return result
    }

    /**
     * Erases every file and folder on the drive except the drive's identifier file, which was
     * written at the factory and tells where the drive was sold.
     */
    private suspend fun eraseDriveContents(): ResetResult {
        val rootDirectory = PKDrive.instance.rootDirectory ?: return ResetResult.CANCELED
        val context = activity.applicationContext
        val factoryFilePath = listOf(
            context.getString(R.string.pk_dir),
            context.getString(R.string.data_dir),
            DRIVE_IDENTIFIER_FILE_NAME
        ).joinToString(File.separator)

        val files = rootDirectory.fetchRecursiveAssetsWithoutDirectoriesUnsorted()
            .filter { it.relativeOrFullPath != factoryFilePath }
        logMessage(TAG, "Erasing ${files.size} file(s) from the drive")

        val result = eraseFiles(files, mutableSetOf())
        if (result == ResetResult.COMPLETED) {
            eraseDirectoriesNotLeadingTo(rootDirectory, factoryFilePath)
        }
        return result
    }

    /** Erases the folders under directory, keeping the ones on the way to keptPath. */
    private fun eraseDirectoriesNotLeadingTo(directory: UsbAsset, keptPath: String) {
        // A snapshot, because each erase removes the folder from the list being walked.
        directory.files.filter { it.isDirectory }.forEach { subdirectory ->
            if (keptPath.startsWith(subdirectory.relativeOrFullPath + File.separator)) {
                eraseDirectoriesNotLeadingTo(subdirectory as UsbAsset, keptPath)
            } else if (!(subdirectory as UsbAsset).deleteThisAsset(false)) {
                logMessage(TAG, "Could not erase the folder ${subdirectory.relativeOrFullPath}")
            }
        }
    }

    /**
     * Erases the files one by one, the progress following the count, and stops early when the
     * reset is cancelled or the fragment goes away. A file the drive refuses to erase is logged
     * and skipped, so one bad file does not stop the rest. The erased files' paths are added to
     * erasedPaths.
     */
    private suspend fun eraseFiles(files: List<UsbAsset>, erasedPaths: MutableSet<String>): ResetResult {
        files.forEachIndexed { index, file ->
            coroutineContext.ensureActive()
            if (isCanceled) return ResetResult.CANCELED

            if (file.deleteThisAsset()) {
                erasedPaths.add("/${file.relativeOrFullPath}")
            } else {
                logMessage(TAG, "Could not erase ${file.relativeOrFullPath}")
            }
            reportProgress((index + 1).toFloat() / files.size)
        }
        return if (isCanceled) ResetResult.CANCELED else ResetResult.COMPLETED
    }

    /**
     * Forgets what was copied: the next backup copies everything again, and the home screen offers
     * to start a backup rather than resume one.
     */
    private fun eraseBackupRecords() {
        BackupDbHelper.instance.resetPkTransferLog()
        prefs.lastBackupTimestamp = 0L
        logMessage(TAG, "Backup records erased")
    }

    /** Asks the company server to erase its log of this account's uploads. */
    private fun eraseUploadRecords(): ResetResult {
        return try {
            val response = PkcApiService.createRxJavaPkcApiService()
                .resetUploads(ResetUploadsRequest(prefs.userToken))
                .blockingGet()
            if (response.status.equals("success", ignoreCase = true)) {
                ResetResult.COMPLETED
            } else {
                logMessage(TAG, "Erasing the upload records failed: ${response.message}")
                ResetResult.FAILED
            }
        } catch (e: Exception) {
            logMessage(TAG, "Erasing the upload records failed: ${e.stackTraceToString()}")
            ResetResult.FAILED
        }
    }

    private suspend fun reportProgress(progress: Float) {
        val percentage = (progress * 100).roundToInt()
        if (percentage == lastReportedPercentage) return
        lastReportedPercentage = percentage
        withContext(Dispatchers.Main) {
            listener.resetProgressed(progress)
        }
    }

    companion object {
        /** The folder on the drive that holds every phone's backups. */
        const val BACKUPS_DIRECTORY_NAME = "Backups"
        private const val DRIVE_IDENTIFIER_FILE_NAME = "DriveIdentifier.json"
    }
}

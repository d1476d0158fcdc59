/*
 * MainActivity's part of starting a backup, kept here beside the backup screens: the checks made
 * before a backup, the media permission request (whose request code says where to go once it is
 * granted), and the alternate file picker's result. MainActivity's own members call these.
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.SelectFilesFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.BYTES_PER_MB
import com.seltemex.picturekeeperlibrary.utils.PhotoPermissionState
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_ALTERNATE_PHOTO_PICKER
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_INCREMENTAL_BACKUP
import com.seltemex.picturekeeperlibrary.utils.fetchCurrentBatteryPercentage
import com.seltemex.picturekeeperlibrary.utils.fetchPhotoPermissionState
import com.seltemex.picturekeeperlibrary.utils.fetchPhotosPermissionsToRequest
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.getShortAppOrDriveName
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.TrackedError
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.recordTrackedError
import com.seltemex.picturekeeperlibrary.utils.navigateToAppSettingsScreen
import com.seltemex.picturekeeperlibrary.utils.phoneFreeSpace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val MAIN_ACTIVITY_BACKUP_TAG = "MainActivityBackup"

/**
 * The request code BackupOptionsBottomSheet passes for its "Select files" row (drive mode).
 * Constants.kt still names 408 after an older backup that also connected Google Photos, which
 * this version does through the picker instead; nothing else asks with 408.
 */
const val REQUEST_CODE_SELECT_FILES_FROM_BACKUP_OPTIONS = 408

/** Below this battery level (in percent) a backup doesn't start; the copier stops there too. */
private const val MINIMUM_BATTERY_PERCENTAGE_TO_BACK_UP = 10

/**
 * Free phone space a backup needs: Google Photos items are downloaded to the phone on their way to
 * the drive, and a manual backup keeps its files on the phone.
 */
private const val MINIMUM_PHONE_FREE_SPACE_TO_BACK_UP = 500L * BYTES_PER_MB

/**
 * Home's "Start Backup" / "Resume Backup": after the battery and phone-storage checks, asks for
 * the media permissions and then opens the incremental backup.
 */
fun MainActivity.onStartBackupButtonPressed() {
    if (isBatteryTooLowToBackUp()) return
    if (checkPhoneStorageTooLowToBackUp()) return
    requestBackupPermissionsAndMaybeNavigate(REQUEST_CODE_INCREMENTAL_BACKUP)
}

/**
 * Whether the phone lacks the free space a backup needs; when it does, the user is told here, so
 * callers just return.
 */
fun MainActivity.checkPhoneStorageTooLowToBackUp(): Boolean {
    val freeSpace = phoneFreeSpace
    // -1 means the space can't be read, which must not block a backup.
    if (freeSpace < 0 || freeSpace >= MINIMUM_PHONE_FREE_SPACE_TO_BACK_UP) return false

    logMessage(MAIN_ACTIVITY_BACKUP_TAG, "Not starting a backup with ${fetchUserFormattedFileSize(freeSpace)} free on the phone")
    recordTrackedError(TrackedError.BACKUP_FAILED_LOW_PHONE_SPACE)
    showAlertDialog {
        setTitle(getString(R.string.backup_low_phone_storage_title))
        setMessage(getString(R.string.backup_low_phone_storage_message, fetchUserFormattedFileSize(MINIMUM_PHONE_FREE_SPACE_TO_BACK_UP)))
        setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
    }
    return true
}

/** Whether the battery is too low to back up; when it is, the user is told here. */
fun MainActivity.isBatteryTooLowToBackUp(): Boolean {
    val batteryPercentage = fetchCurrentBatteryPercentage()
    // -1 means the phone doesn't report it.
    if (batteryPercentage !in 0 until MINIMUM_BATTERY_PERCENTAGE_TO_BACK_UP) return false

    logMessage(MAIN_ACTIVITY_BACKUP_TAG, "Not starting a backup at $batteryPercentage% battery")
    recordTrackedError(TrackedError.BACKUP_CANCELLED_LOW_BATTERY)
    showAlertDialog {
        setTitle(getString(R.string.backup_low_battery_title))
        setMessage(getString(R.string.backup_low_battery_message))
        setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
    }
    return true
}

/**
 * Opens the backup that [requestCode] names once the app may read the phone's media, asking for
 * the permissions first when it may not; the answer comes back to onBackupPermissionsResult with
 * the same code. REQUEST_CODE_INCREMENTAL_BACKUP opens the incremental backup;
 * REQUEST_CODE_SELECT_FILES_FROM_BACKUP_OPTIONS the file selection.
 */
fun MainActivity.requestBackupPermissionsAndMaybeNavigate(requestCode: Int) {
    if (fetchPhotoPermissionState(this) != PhotoPermissionState.NO_ACCESS) {
        navigateToBackup(requestCode)
        return
    }
    val permissions = fetchPhotosPermissionsToRequest().toMutableList()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && prefs.isMusicBackupEnabled) {
        permissions.add(Manifest.permission.READ_MEDIA_AUDIO)
    }
    ActivityCompat.requestPermissions(this, permissions.toTypedArray(), requestCode)
}

/**
 * The answer to requestBackupPermissionsAndMaybeNavigate. Returns false for a request code that
 * isn't a backup's, which the caller then handles itself.
 */
fun MainActivity.onBackupPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
    if (requestCode != REQUEST_CODE_INCREMENTAL_BACKUP && requestCode != REQUEST_CODE_SELECT_FILES_FROM_BACKUP_OPTIONS) {
        return false
    }
    if (fetchPhotoPermissionState(this) != PhotoPermissionState.NO_ACCESS) {
        navigateToBackup(requestCode)
        return true
    }

    logMessage(MAIN_ACTIVITY_BACKUP_TAG, "Media permission denied for backup request $requestCode")
    // Without a rationale to show, the system won't ask again, so only the Settings app can grant.
    val canAskAgain = permissions.indices.any {
        grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[it])
    }
    showAlertDialog {
        setTitle(getString(R.string.select_files_permission_title))
        setMessage(getString(R.string.select_files_permission_message))
        if (canAskAgain) {
            setPositiveButton(getString(R.string.common_ok)) { _, _ -> requestBackupPermissionsAndMaybeNavigate(requestCode) }
        } else {
            setPositiveButton(getString(R.string.select_files_permission_settings)) { _, _ -> navigateToAppSettingsScreen(this@onBackupPermissionsResult) }
        }
        setNegativeButton(getString(android.R.string.cancel)) { _, _ -> }
    }
    return true
}

/**
 * Handles the alternate file picker's result (REQUEST_CODE_ALTERNATE_PHOTO_PICKER) when the
 * picker was opened from this activity: the picked files become a select-files backup. Returns
 * false for other request codes.
 */
fun MainActivity.onBackupActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    if (requestCode != REQUEST_CODE_ALTERNATE_PHOTO_PICKER) return false
    if (resultCode != Activity.RESULT_OK || data == null) return true

    val uris = mutableListOf<Uri>()
    val clipData = data.clipData
    if (clipData != null) {
        for (i in 0 until clipData.itemCount) uris.add(clipData.getItemAt(i).uri)
    } else {
        data.data?.let { uris.add(it) }
    }
    logMessage(MAIN_ACTIVITY_BACKUP_TAG, "${uris.size} files picked for backup")
    if (uris.isEmpty()) return true

    queueFilesForBackup(uris)
    return true
}

/** Queues [uris] as a select-files backup off the main thread, then opens the copier. */
private fun MainActivity.queueFilesForBackup(uris: List<Uri>) {
    showProgressDialogWithMessage(getString(R.string.select_files_loading))
    BackupData.instance.resetBackupData(true)
    lifecycleScope.launch(Dispatchers.IO) {
        uris.forEach { BackupData.instance.addAssetToBackupFromUri(this@queueFilesForBackup, it) }
        withContext(Dispatchers.Main) {
            dismissProgressDialog()
            if (BackupData.instance.assetsToCopy.get() > 0) {
                BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
                openBackupCopier()
            } else {
                BackupData.instance.resetBackupData()
            }
        }
    }
}

/**
 * Backs up the files another app shared with this one (ShareReceiverActivity forwards its
 * ACTION_SEND / ACTION_SEND_MULTIPLE intent here) as a select-files backup. Returns false for any
 * other intent. A drive backup needs the drive ready, so until it is the user is told to plug it
 * in and share again.
 */
fun MainActivity.onBackupShareIntent(intent: Intent?): Boolean {
    if (intent?.action != Intent.ACTION_SEND && intent?.action != Intent.ACTION_SEND_MULTIPLE) return false

    val uris = mutableListOf<Uri>()
    @Suppress("DEPRECATION")
    if (intent.action == Intent.ACTION_SEND) {
        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uris.add(it) }
    } else {
        intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { uris.addAll(it) }
    }
    // Handled once: a recreated activity must not queue the same files again.
    intent.action = null
    logMessage(MAIN_ACTIVITY_BACKUP_TAG, "${uris.size} files shared for backup")
    if (uris.isEmpty()) return true

    // The copier needs the drive scanned, not only plugged in.
    if (!App.isManualBackup && PKDrive.instance.driveStateMediator.value != DriveState.USB_READY) {
        showAlertDialog {
            setTitle(getString(R.string.backup_share_no_drive_title))
            setMessage(getString(R.string.backup_share_no_drive_message, getShortAppOrDriveName()))
            setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
        }
        return true
    }
    if (isBatteryTooLowToBackUp() || checkPhoneStorageTooLowToBackUp()) return true
    queueFilesForBackup(uris)
    return true
}

/**
 * The picker that stands in for the select-files screen when "alternate file picker" is on, or
 * in manual-backup mode: the system's document picker, several files at once.
 */
fun createAlternateFilePickerIntent(): Intent =
    Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "*/*"
        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }

/**
 * Opens the copier for the backup queued in BackupData. On a phone the user is asked to lay the
 * phone down first; manual backups and ChromeOS go straight to the copier.
 */
fun MainActivity.openBackupCopier() {
    mainViewModel.addFragment(
        if (App.isManualBackup || isChromeOS()) BackupCopierFragment() else SetPhoneDownFragment()
    )
}

private fun MainActivity.navigateToBackup(requestCode: Int) {
    when (requestCode) {
        REQUEST_CODE_INCREMENTAL_BACKUP -> {
            BackupData.instance.resetBackupData(true)
            BackupData.instance.backupType = BackupData.BackupType.INCREMENTAL
            openBackupCopier()
        }
        REQUEST_CODE_SELECT_FILES_FROM_BACKUP_OPTIONS -> {
            if (prefs.isAlternateFilePickerEnabled) {
                @Suppress("DEPRECATION")
                startActivityForResult(createAlternateFilePickerIntent(), REQUEST_CODE_ALTERNATE_PHOTO_PICKER)
            } else {
                mainViewModel.addFragment(SelectFilesFragment())
            }
        }
    }
}

/*
 * Starting a manual backup, which runs from the manual-backup home screen rather than from
 * MainActivity's drive-mode path: "Start Manual Backup" searches the phone for new files, and the
 * options sheet's "Select files" opens the system's document picker, whose result the home screen
 * turns into a select-files backup.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.checkPhoneStorageTooLowToBackUp
import com.seltemex.picturekeeperlibrary.ui.mainActivity.createAlternateFilePickerIntent
import com.seltemex.picturekeeperlibrary.ui.mainActivity.isBatteryTooLowToBackUp
import com.seltemex.picturekeeperlibrary.ui.mainActivity.requestBackupPermissionsAndMaybeNavigate
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_ALTERNATE_PHOTO_PICKER
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_INCREMENTAL_BACKUP

/**
 * [isCalledFromHome] is true for the home screen's start button (a backup of everything new) and
 * false for the options sheet's "Select files". The picker is opened from the manual-backup home
 * screen when it is showing, so that its onActivityResult receives the files; otherwise from the
 * activity, which handles the same result.
 */
fun MainActivity.startBackupWithinManualBackupHomeFragment(isCalledFromHome: Boolean) {
    if (isBatteryTooLowToBackUp()) return
    if (checkPhoneStorageTooLowToBackUp()) return

    if (isCalledFromHome) {
        requestBackupPermissionsAndMaybeNavigate(REQUEST_CODE_INCREMENTAL_BACKUP)
        return
    }

    val intent = createAlternateFilePickerIntent()
    val homeFragment = fragmentBackStack.filterIsInstance<ManualBackupHomeFragment>().lastOrNull()
    @Suppress("DEPRECATION")
    if (homeFragment != null) {
        homeFragment.startActivityForResult(intent, REQUEST_CODE_ALTERNATE_PHOTO_PICKER)
    } else {
        startActivityForResult(intent, REQUEST_CODE_ALTERNATE_PHOTO_PICKER)
    }
}

/**
 * Shows which of the picked files is being queued; [iteration] counts from 0, so the first of 3
 * files reads "1 of 3".
 */
fun manualBackupUriOnMain(fragment: ManualBackupHomeFragment, iteration: Int, total: Int) {
    if (!fragment.isAdded) return
    fragment.showProgressView(fragment.getString(R.string.manual_backup_loading_files, iteration + 1, total))
}

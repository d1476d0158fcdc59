package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromNotificationInstructionsFragment
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromSamsungMyFilesAppFragment
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromStorageSettingsFragment

/**
 * Samsung's file manager, the app EjectFromSamsungMyFilesAppFragment opens. Seeing it on Android 11
 * and later needs a <queries> entry for this package in the manifest.
 */
private const val SAMSUNG_MY_FILES_PACKAGE_NAME = "com.sec.android.app.myfiles"

/**
 * Picks the eject instructions that fit this phone, for the eject banners of the home and backup
 * complete screens.
 * - Samsung phones unmount USB storage from their My Files app, so where that app can be launched
 *   its steps are shown.
 * - Elsewhere the drive is ejected from the system Storage settings, whose screen that
 *   instructions page opens; it is shown where an activity answers that settings action.
 * - Where neither can be opened, the drive's notification is the way that is left.
 * The Samsung and Storage settings screens both offer the notification steps as "another way".
 */
fun fetchEjectionInstructionsFragmentToShow(context: Context): BaseFragment {
    val packageManager = context.packageManager

    if (packageManager.getLaunchIntentForPackage(SAMSUNG_MY_FILES_PACKAGE_NAME) != null) {
        return EjectFromSamsungMyFilesAppFragment()
    }

    val storageSettingsIntent = Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
    if (storageSettingsIntent.resolveActivity(packageManager) != null) {
        return EjectFromStorageSettingsFragment()
    }

    return EjectFromNotificationInstructionsFragment()
}

package com.seltemex.picturekeeperlibrary.utils

import android.app.Activity
import com.seltemex.picturekeeperlibrary.ui.immich.PhotosLibraryScanner
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * Records how much of the photo library the app may read now in prefs.photoPermissionState (the
 * value phone home reports and the KeepSafe screen compares against), and rescans the library
 * when that access changed since it was last recorded, or when the caller has just seen the user
 * grant it ([photoPermissionWasNewlyGranted]), so the uploads work from the photos now visible.
 * With no access there is nothing to scan. The scan is forced, replacing one in progress that was
 * started under the old access.
 */
fun setPhotosPermissionStateAndMaybeRescan(activity: Activity, photoPermissionWasNewlyGranted: Boolean = false) {
    val previousState = prefs.photoPermissionState
    val newState = fetchPhotoPermissionState(activity)
    prefs.photoPermissionState = newState

    if (newState == PhotoPermissionState.NO_ACCESS) return

    if (newState != previousState || photoPermissionWasNewlyGranted) {
        logMessage("Photo permission state is now $newState (was $previousState), so rescanning the photo library")
        PhotosLibraryScanner.instance.performPhotoLibraryScan(
            forceScan = true,
            callerName = "setPhotosPermissionStateAndMaybeRescan"
        )
    }
}

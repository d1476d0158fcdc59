package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.widget.Toast
import androidx.fragment.app.FragmentActivity

/**
 * Tells the user that Google Photos was disconnected, if the sheet is still added.
 */
internal fun BackupOptionsBottomSheet.disconnectFromGoogleServices(currentActivity: FragmentActivity) {
    // The callback may arrive after the sheet is dismissed; no toast is shown then.
    if (!isAdded) return
    Toast.makeText(currentActivity, "Disconnected from Google Photos", Toast.LENGTH_SHORT).show()
}

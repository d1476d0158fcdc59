package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.utils.fetchFormattedPhotoToolResetTime

/**
 * Does nothing when the flag is false, so callers can pass any quota check result straight in.
 * Shared by the greeting card's smart text and the AI photo tools, which count against one quota.
 */
fun BaseFragment.showQuotaExceededDialog(userHasExceededQuota: Boolean) {
    if (userHasExceededQuota) {
        showAlertDialog {
            setTitle("Try again in ${fetchFormattedPhotoToolResetTime()}")
            setMessage("To keep the service working well for everyone, we limit each user to 50 of these operations in a 24-hour period.")
            positiveButton("Dismiss")
        }
    }
}

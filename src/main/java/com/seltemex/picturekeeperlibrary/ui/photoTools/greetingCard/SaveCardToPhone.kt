/*
 * Reports the result of saving the card to the device, with a confirmation dialog on success and a
 * long toast on failure.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.widget.Toast

fun CardDesignerFragment.showSaveToPhoneResult(fileSavedSuccessfully: Boolean) {
    // Runs on both outcomes, so the progress view never stays visible.
    dismissProgressView()

    if (fileSavedSuccessfully) {
        showAlertDialog {
            setTitle("Success")
            setMessage("Your greeting card has been saved to your \"Download\" folder.")
            positiveButton("OK")
        }
    } else {
        Toast.makeText(requireActivity(), "Something went wrong while saving your greeting card", Toast.LENGTH_LONG).show()
    }
}

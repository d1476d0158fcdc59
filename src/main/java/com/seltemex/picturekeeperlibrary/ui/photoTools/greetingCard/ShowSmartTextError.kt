/*
 * Handles a failed Smart Text request by showing a short toast, logging the throwable's full stack
 * trace, and hiding the Smart Text progress container in the text editor layout.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.view.View
import android.widget.Toast

import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

fun CardDesignerFragment.showSmartTextError(throwable: Throwable) {
    Toast.makeText(requireActivity(), "A network error occurred while fetching Smart Text response", Toast.LENGTH_SHORT).show()
    logMessage("Error in performSmartTextRequest(): ${throwable.stackTraceToString()}")
    binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE
}

package com.seltemex.picturekeeperlibrary.ui.onboarding

/**
 * Implemented by the fragment that shows DatePickerBottomSheetFragment as a child, which hands it
 * the picked birthday as "1900-MM-01", or null when none is set.
 */
interface DatePickerBottomSheetListener {
    fun onDatePickerSubmitButtonClicked(formattedBirthdayString: String?)
}

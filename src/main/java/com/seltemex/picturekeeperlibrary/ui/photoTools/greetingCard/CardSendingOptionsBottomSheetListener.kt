package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

/**
 * What the send sheet (SendGreetingCardBottomSheetFragment) reports to the screen that opened it,
 * its parent fragment: the button the user pressed, with the file type chosen in the sheet. The
 * sheet closes itself right after the call.
 */
interface CardSendingOptionsBottomSheetListener {

    /** Share the card through the system share sheet. */
    fun onShareButtonClicked(outputFileType: OutputFileType)

    /** Copy the card to the drive, in the phone's "Greeting Cards" folder there. */
    fun onSaveToDriveButtonClicked(outputFileType: OutputFileType)

    /** Save the card in the phone's "Download" folder. */
    fun onSaveToPhoneButtonClicked(outputFileType: OutputFileType)
}

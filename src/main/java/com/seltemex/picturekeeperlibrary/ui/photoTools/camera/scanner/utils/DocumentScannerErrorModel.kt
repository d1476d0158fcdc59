package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils

/**
 * What went wrong in a step of the document scanner, handed to the screen that shows it. The
 * throwable is kept for the log only; the screens show their own short text.
 */
data class DocumentScannerErrorModel(
    val errorMessage: ErrorMessage,
    val throwable: Throwable? = null
) {
    /** One entry per scanner step that can fail; [error] is the line written to the log. */
    enum class ErrorMessage(val error: String) {
        PHOTO_CAPTURE_FAILED("Taking the photo failed"),
        CAMERA_USE_CASE_BINDING_FAILED("Starting the camera failed"),
        INVALID_IMAGE("The image could not be read"),
        CROPPING_FAILED("Cropping the image failed")
    }
}

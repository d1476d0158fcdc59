package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components

import com.google.mediapipe.tasks.components.containers.Detection
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.DocumentScannerErrorModel

/**
 * What ScanSurfaceView tells the screen that hosts it. Every call arrives on the main thread.
 */
interface ScanSurfaceListener {
    /**
     * The photo is written to ScanSurfaceView.originalImageFile; [detectedBoundingBoxes] are the
     * pages found in it, in the coordinates of ScanSurfaceView.tensorImageSize.
     */
    fun scanSurfacePictureTaken(detectedBoundingBoxes: List<Detection>)

    fun scanSurfaceShowProgress()

    fun scanSurfaceHideProgress()

    /** The camera could not be started or the photo could not be taken. */
    fun onError(error: DocumentScannerErrorModel)

    /** The camera has a flash, so its switch can be offered. */
    fun showFlash()

    /** The camera has no flash. */
    fun hideFlash()

    fun showFlashModeOn()

    fun showFlashModeOff()
}

/*
 * Part of the camera stand-in (see com/seltemex/stubs/camera/CameraStandIn.kt), for Robolectric
 * only: what CameraView's engine reports to the view, through the view's own callbacks (which post
 * to its listeners on the main thread). In this package because the callbacks and the results'
 * stubs are package-private.
 */
package com.otaliastudios.cameraview

import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.AudioCodec
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.controls.VideoCodec
import com.otaliastudios.cameraview.size.Size
import java.io.File

object CameraViewDispatch {
    fun pictureTaken(view: CameraView, jpeg: ByteArray, size: Size, rotationDegrees: Int) {
        view.mCameraCallbacks.dispatchOnPictureShutter(false)
        view.mCameraCallbacks.dispatchOnPictureTaken(PictureResult.Stub().apply {
            isSnapshot = false
            facing = Facing.BACK
            format = PictureFormat.JPEG
            rotation = rotationDegrees
            this.size = size
            data = jpeg
        })
    }

    fun videoRecordingStarted(view: CameraView) = view.mCameraCallbacks.dispatchOnVideoRecordingStart()

    fun videoTaken(view: CameraView, file: File, size: Size, rotationDegrees: Int) {
        view.mCameraCallbacks.dispatchOnVideoRecordingEnd()
        view.mCameraCallbacks.dispatchOnVideoTaken(VideoResult.Stub().apply {
            isSnapshot = false
            facing = Facing.BACK
            rotation = rotationDegrees
            this.size = size
            this.file = file
            videoCodec = view.videoCodec ?: VideoCodec.DEVICE_DEFAULT
            audioCodec = view.audioCodec ?: AudioCodec.DEVICE_DEFAULT
            audio = view.audio ?: Audio.ON
            maxSize = view.videoMaxSize
            maxDuration = view.videoMaxDuration
            endReason = VideoResult.REASON_USER
            videoBitRate = view.videoBitRate
            audioBitRate = view.audioBitRate
            videoFrameRate = view.previewFrameRate.toInt()
        })
    }

    fun error(view: CameraView, cause: Throwable, reason: Int) =
        view.mCameraCallbacks.dispatchError(CameraException(cause, reason))
}

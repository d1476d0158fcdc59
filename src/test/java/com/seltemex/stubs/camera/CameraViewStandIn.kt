/*
 * Part of the camera stand-in (see CameraStandIn.kt), for Robolectric only: where the otaliastudios
 * CameraView 2.7 reaches the phone's camera through its engine. Opening binds the view to the
 * stand-in's back camera (when the app may use the camera); a picture is the stand-in's picture as
 * a JPEG; a video starts at takeVideo and, at stopVideo or when the view closes, is the stand-in's
 * video file copied to the app's file. Results and recording events go through the view's own
 * callbacks to the app's CameraListeners; the rest of CameraView is its own code. Named in
 * robolectric.properties (shadows= and instrumentedPackages=com.otaliastudios.cameraview).
 */
package com.seltemex.stubs.camera

import android.Manifest
import android.content.pm.PackageManager
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.CameraViewDispatch
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.size.Size
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup
import java.io.File

@Implements(value = CameraView::class, isInAndroidSdk = false)
class ShadowCameraView : ShadowViewGroup() {
    /** CameraView is a FrameLayout, so its shadow is a ViewGroup's. */
    @RealObject
    private lateinit var view: CameraView

    private var opened = false
    /** The app's file of the video being recorded, null when none is. */
    private var videoFile: File? = null
    private var lifecycle: Lifecycle? = null

    private val rotationDegrees get() = CameraStandIn.rotationDegrees(view.display?.rotation ?: 0)

    /** The scene's size as the result reports it: upright, as CameraView's results are. */
    private fun resultSize(): Size = CameraStandIn.pictureSize()?.let { (width, height) -> Size(width, height) } ?: Size(0, 0)

    /**
     * CameraView follows the lifecycle with @OnLifecycleEvent methods; once instrumented, the
     * lifecycle library finds both the method and Robolectric's copy of its original, and would
     * run the view's own open() beside this one. So the view is followed here, as CameraView does.
     */
    @Implementation
    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = owner?.lifecycle?.also { it.addObserver(lifecycleObserver) }
    }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> view.open()
            Lifecycle.Event.ON_PAUSE -> view.close()
            Lifecycle.Event.ON_DESTROY -> {
                setLifecycleOwner(null)
                view.destroy()
            }
            else -> {}
        }
    }

    @Implementation
    fun open() {
        // As CameraView: without the camera permission the camera stays closed.
        opened = view.context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    @Implementation
    fun close() {
        if (videoFile != null) stopVideo()
        opened = false
    }

    @Implementation
    fun isOpened(): Boolean = opened

    @Implementation
    fun takePicture() {
        if (!opened) return
        check(view.mode != Mode.VIDEO) { "Can't take hq pictures while in VIDEO mode" }
        val jpeg = try {
            CameraStandIn.photoJpeg(rotationDegrees)
        } catch (exception: Exception) {
            CameraViewDispatch.error(view, exception, CameraException.REASON_PICTURE_FAILED)
            return
        }
        CameraViewDispatch.pictureTaken(view, jpeg, resultSize(), rotationDegrees)
    }

    @Implementation
    fun takeVideo(file: File) {
        if (!opened || videoFile != null) return
        check(view.mode == Mode.VIDEO) { "Can't record video while in PICTURE mode" }
        videoFile = file
        CameraViewDispatch.videoRecordingStarted(view)
    }

    @Implementation
    fun stopVideo() {
        val file = videoFile ?: return
        videoFile = null
        val source = CameraStandIn.video
        if (source == null) {
            CameraViewDispatch.error(view, IllegalStateException("The camera stand-in has no video"), CameraException.REASON_VIDEO_FAILED)
            return
        }
        source.copyTo(file, overwrite = true)
        CameraViewDispatch.videoTaken(view, file, resultSize(), rotationDegrees)
    }

    @Implementation
    fun isTakingVideo(): Boolean = videoFile != null
}

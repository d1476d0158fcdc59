/*
 * Stand-in for the phone's camera, for Robolectric only (these machines have none, and Robolectric's
 * own camera shadows open a camera but never put a frame into its surfaces). Its back camera "sees"
 * one picture file, [picture]: CameraX's analysis frames show it, a photo is it, and the
 * otaliastudios CameraView takes it as a photo and the file [video] as a video. The libraries'
 * classes run; only their calls into the device are answered here, through the shadows in
 * CameraXStandIn.kt and CameraViewStandIn.kt (named in robolectric.properties, so every test and
 * the start have them).
 *
 * The phone is held upright and its back camera's sensor is mounted at 90 degrees, as on most
 * phones: a frame's pixels are the picture turned a quarter left and say rotationDegrees 90, and a
 * photo is a JPEG in the sensor's orientation whose EXIF orientation turns it upright.
 */
package com.seltemex.stubs.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.SystemClock
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ExposureState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraConfigs
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.max

object CameraStandIn {
    /** What the back camera sees: any picture file BitmapFactory reads, upright as the user sees it. */
    @Volatile
    var picture: File? = null

    /** What a video the CameraView records holds: a short video file, copied as it is. */
    @Volatile
    var video: File? = null

    /** Whether the back camera has a flash unit. */
    @Volatile
    var hasFlashUnit = true

    /** How the back camera's sensor is mounted, clockwise from the phone's upright. */
    const val SENSOR_ROTATION_DEGREES = 90

    /** Analysis frames are at most this long on their longer side, as CameraX's default 640x480. */
    private const val ANALYSIS_LONGER_SIDE = 640

    /** A new frame at most this often, once the analyzer has closed the one before. */
    private const val FRAME_INTERVAL_MS = 100L

    private val lock = Object()
    /** The use cases bound to the back camera, with the lifecycle each is bound to. */
    private val bound = LinkedHashMap<UseCase, LifecycleOwner>()
    private val startedOwners = HashSet<LifecycleOwner>()
    private val watchedOwners = HashSet<LifecycleOwner>()
    private val analyzers = HashMap<ImageAnalysis, Pair<Executor, ImageAnalysis.Analyzer>>()
    private var frameThread: Thread? = null
    /** Raised to end the frame thread of an earlier test. */
    @Volatile
    private var generation = 0

    fun reset() {
        synchronized(lock) {
            generation++
            bound.clear()
            startedOwners.clear()
            watchedOwners.clear()
            analyzers.clear()
            frameThread = null
        }
        picture = null
        video = null
        hasFlashUnit = true
    }

    /** Clockwise turn that makes the sensor's image upright, with the display turned [surfaceRotation]. */
    fun rotationDegrees(surfaceRotation: Int): Int {
        val display = when (surfaceRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (SENSOR_ROTATION_DEGREES - display + 360) % 360
    }

    /** The picture as the sensor sees it: turned back by [rotationDegrees]. */
    private fun sensorImage(rotationDegrees: Int): Bitmap? {
        val upright = picture?.let { BitmapFactory.decodeFile(it.path) } ?: return null
        if (rotationDegrees == 0) return upright
        val matrix = Matrix().apply { postRotate(-rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(upright, 0, 0, upright.width, upright.height, matrix, true)
    }

    /** The size of the picture, upright, or null when the camera sees nothing. */
    fun pictureSize(): Pair<Int, Int>? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(picture?.path ?: return null, options)
        return if (options.outWidth > 0) options.outWidth to options.outHeight else null
    }

    /** A photo of the picture: a JPEG in the sensor's orientation, whose EXIF turns it upright. */
    fun photoJpeg(rotationDegrees: Int): ByteArray {
        val image = sensorImage(rotationDegrees) ?: throw IllegalStateException("The camera stand-in sees no picture")
        val file = File.createTempFile("camera-stand-in", ".jpg")
        try {
            file.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            val orientation = when (rotationDegrees) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90
                180 -> ExifInterface.ORIENTATION_ROTATE_180
                270 -> ExifInterface.ORIENTATION_ROTATE_270
                else -> ExifInterface.ORIENTATION_NORMAL
            }
            ExifInterface(file).apply {
                setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                saveAttributes()
            }
            return file.readBytes()
        } finally {
            file.delete()
        }
    }

    // CameraX: ProcessCameraProvider's bindings, as CameraX keeps them.

    fun bind(owner: LifecycleOwner, selector: CameraSelector, useCases: List<UseCase>): Camera {
        check(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "Trying to create use case mediator with destroyed lifecycle." }
        require(selector.lensFacing == null || selector.lensFacing == CameraSelector.LENS_FACING_BACK) {
            "Provided camera selector unable to resolve a camera for the given use case"
        }
        synchronized(lock) {
            useCases.forEach { useCase ->
                val other = bound[useCase]
                check(other == null || other == owner) { "Use case $useCase already bound to a different lifecycle." }
                bound[useCase] = owner
            }
            if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) startedOwners.add(owner)
        }
        // The camera runs while the lifecycle is started and lets its use cases go when it ends.
        if (watchedOwners.add(owner)) {
            val watchedGeneration = generation
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                synchronized(lock) {
                    if (generation != watchedGeneration) return@LifecycleEventObserver
                    when (event) {
                        Lifecycle.Event.ON_START -> startedOwners.add(owner)
                        Lifecycle.Event.ON_STOP -> startedOwners.remove(owner)
                        Lifecycle.Event.ON_DESTROY -> {
                            bound.values.removeAll { it == owner }
                            watchedOwners.remove(owner)
                        }
                        else -> {}
                    }
                }
            })
        }
        startFramesIfNeeded()
        return BackCamera
    }

    fun unbind(useCases: List<UseCase>) = synchronized(lock) { useCases.forEach { bound.remove(it) } }

    fun unbindAll() = synchronized(lock) { bound.clear() }

    fun isBound(useCase: UseCase): Boolean = synchronized(lock) { useCase in bound }

    /** Whether [useCase] is bound to a lifecycle that is running. */
    fun isRunning(useCase: UseCase): Boolean = synchronized(lock) { bound[useCase]?.let { it in startedOwners } == true }

    fun setAnalyzer(analysis: ImageAnalysis, executor: Executor?, analyzer: ImageAnalysis.Analyzer?) {
        synchronized(lock) {
            if (executor == null || analyzer == null) analyzers.remove(analysis) else analyzers[analysis] = executor to analyzer
        }
        startFramesIfNeeded()
    }

    /** The analysis that gets the next frame: bound, running and with an analyzer. */
    private fun analysisToFeed(): Pair<ImageAnalysis, Pair<Executor, ImageAnalysis.Analyzer>>? = synchronized(lock) {
        analyzers.entries.firstOrNull { (analysis, _) -> bound[analysis]?.let { it in startedOwners } == true }?.toPair()
    }

    /**
     * One thread stands in for the sensor: while an analysis with an analyzer is bound, it hands
     * the analyzer a frame of the picture, and the next one only once that frame is closed (as
     * STRATEGY_KEEP_ONLY_LATEST does). It ends when nothing is left to feed.
     */
    private fun startFramesIfNeeded() {
        synchronized(lock) {
            if (frameThread?.isAlive == true || analyzers.keys.none { it in bound }) return
            val myGeneration = generation
            frameThread = thread(isDaemon = true, name = "camera-stand-in-frames") {
                // A failure here is the stand-in's own: it is reported and the frames stop (the
                // app's uncaught-exception handlers would end the test run).
                try {
                    feedFrames(myGeneration)
                } catch (exception: Exception) {
                    System.err.println("Camera stand-in: frames stopped")
                    exception.printStackTrace()
                }
            }
        }
    }

    private fun feedFrames(myGeneration: Int) {
        while (generation == myGeneration) {
            val next = synchronized(lock) {
                if (analyzers.keys.none { it in bound }) {
                    frameThread = null
                    return
                }
                analysisToFeed()
            }
            val frame = next?.let { (analysis, _) -> analysisFrame(rotationDegrees(analysis.targetRotation)) }
            if (next == null || frame == null) {
                Thread.sleep(FRAME_INTERVAL_MS)
                continue
            }
            val (analysis, target) = next
            try {
                target.first.execute { target.second.analyze(frame) }
            } catch (rejected: RejectedExecutionException) {
                // The app has shut its executor down: no one is left to take frames.
                synchronized(lock) { analyzers.remove(analysis) }
                continue
            }
            while (!frame.closed.await(FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS)) {
                if (generation != myGeneration) return
            }
            Thread.sleep(FRAME_INTERVAL_MS)
        }
    }

    /** An RGBA_8888 frame of the picture at analysis size, in the sensor's orientation. */
    private fun analysisFrame(rotationDegrees: Int): Frame? {
        val image = sensorImage(rotationDegrees) ?: return null
        val scale = ANALYSIS_LONGER_SIDE.toFloat() / max(image.width, image.height)
        val frameImage = if (scale < 1f) {
            Bitmap.createScaledBitmap(image, (image.width * scale).toInt(), (image.height * scale).toInt(), true)
        } else image
        val buffer = ByteBuffer.allocateDirect(frameImage.width * frameImage.height * 4)
        frameImage.copyPixelsToBuffer(buffer)
        buffer.rewind()
        return Frame(frameImage.width, frameImage.height, buffer, rotationDegrees)
    }

    private class Frame(private val frameWidth: Int, private val frameHeight: Int, private val pixels: ByteBuffer, rotationDegrees: Int) : ImageProxy {
        val closed = CountDownLatch(1)
        private var crop = Rect(0, 0, frameWidth, frameHeight)
        private val info = object : ImageInfo {
            private val timestamp = SystemClock.elapsedRealtimeNanos()
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp(): Long = timestamp
            override fun getRotationDegrees(): Int = rotationDegrees
            override fun populateExifData(exifBuilder: ExifData.Builder) {
                exifBuilder.setOrientationDegrees(rotationDegrees)
            }
        }
        private val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride(): Int = frameWidth * 4
            override fun getPixelStride(): Int = 4
            override fun getBuffer(): ByteBuffer = pixels
        }

        override fun close() = closed.countDown()
        override fun getCropRect(): Rect = crop
        override fun setCropRect(rect: Rect?) {
            crop = rect ?: Rect(0, 0, frameWidth, frameHeight)
        }
        override fun getFormat(): Int = PixelFormat.RGBA_8888
        override fun getHeight(): Int = frameHeight
        override fun getWidth(): Int = frameWidth
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)
        override fun getImageInfo(): ImageInfo = info
        /** No android.media.Image is behind a frame of the stand-in. */
        override fun getImage(): android.media.Image? = null
    }

    /** The back camera as bindToLifecycle gives it: what it has, and no controls. */
    private object BackCamera : Camera {
        private val info = object : CameraInfo {
            override fun getSensorRotationDegrees(): Int = getSensorRotationDegrees(Surface.ROTATION_0)
            override fun getSensorRotationDegrees(relativeRotation: Int): Int = rotationDegrees(relativeRotation)
            override fun hasFlashUnit(): Boolean = CameraStandIn.hasFlashUnit
            override fun getTorchState(): LiveData<Int> = MutableLiveData(TorchState.OFF)
            override fun getZoomState(): LiveData<ZoomState> = MutableLiveData(object : ZoomState {
                override fun getZoomRatio() = 1f
                override fun getMaxZoomRatio() = 1f
                override fun getMinZoomRatio() = 1f
                override fun getLinearZoom() = 0f
            })
            override fun getExposureState(): ExposureState = object : ExposureState {
                override fun getExposureCompensationIndex() = 0
                override fun getExposureCompensationRange() = android.util.Range(0, 0)
                override fun getExposureCompensationStep() = android.util.Rational.ZERO
                override fun isExposureCompensationSupported() = false
            }
            override fun getCameraState(): LiveData<CameraState> = MutableLiveData(CameraState.create(CameraState.Type.OPEN))
            override fun getImplementationType(): String = CameraInfo.IMPLEMENTATION_TYPE_FAKE
            override fun getCameraSelector(): CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            override fun getLensFacing(): Int = CameraSelector.LENS_FACING_BACK
        }
        private val control = object : CameraControl {
            private fun <T> none(): ListenableFuture<T> =
                Futures.immediateFailedFuture(CameraControl.OperationCanceledException("The camera stand-in has no controls"))
            override fun enableTorch(torch: Boolean): ListenableFuture<Void> = none()
            override fun startFocusAndMetering(action: androidx.camera.core.FocusMeteringAction) = none<androidx.camera.core.FocusMeteringResult>()
            override fun cancelFocusAndMetering(): ListenableFuture<Void> = none()
            override fun setZoomRatio(ratio: Float): ListenableFuture<Void> = none()
            override fun setLinearZoom(linearZoom: Float): ListenableFuture<Void> = none()
            override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> = none()
        }

        override fun getCameraControl(): CameraControl = control
        override fun getCameraInfo(): CameraInfo = info
        override fun getExtendedConfig(): CameraConfig = CameraConfigs.defaultConfig()
    }
}

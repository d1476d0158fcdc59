/*
 * Part of the camera stand-in (see CameraStandIn.kt), for Robolectric only: where CameraX 1.6
 * reaches the phone's camera. ProcessCameraProvider is ready at once and binds use cases to the
 * stand-in's back camera; an ImageAnalysis's analyzer gets frames of the picture; ImageCapture
 * writes a photo of it where the app asks; and the one native helper CameraX's ImageProxy.toBitmap
 * calls for RGBA frames (libimage_processing_util_jni's buffer copy) is done in Java. Everything
 * else in these classes is CameraX's own code. Named in robolectric.properties (shadows= and
 * instrumentedPackages= androidx.camera.core and androidx.camera.lifecycle).
 */
package com.seltemex.stubs.camera

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProcessingUtil
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import kotlin.concurrent.thread

/** `ProcessCameraProvider.getInstance`: the app's provider, with the camera already found. */
@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion", isInAndroidSdk = false)
class ShadowProcessCameraProviderCompanion {
    @Implementation
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
        Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider::class.java, "sAppInstance"))
}

/** The provider's bindings, kept by the stand-in. */
@Implements(value = ProcessCameraProvider::class, isInAndroidSdk = false)
class ShadowProcessCameraProvider {
    @Implementation
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera =
        CameraStandIn.bind(lifecycleOwner, cameraSelector, useCases.filterNotNull())

    @Implementation
    fun unbind(vararg useCases: UseCase?) = CameraStandIn.unbind(useCases.filterNotNull())

    @Implementation
    fun unbindAll() = CameraStandIn.unbindAll()

    @Implementation
    fun isBound(useCase: UseCase): Boolean = CameraStandIn.isBound(useCase)

    @Implementation
    fun hasCamera(cameraSelector: CameraSelector): Boolean =
        cameraSelector.lensFacing == null || cameraSelector.lensFacing == CameraSelector.LENS_FACING_BACK

    companion object {
        @JvmStatic
        @Resetter
        fun reset() = CameraStandIn.reset()
    }
}

/** Where an ImageAnalysis's analyzer is kept, so the stand-in's frames reach it. */
@Implements(value = ImageAnalysis::class, isInAndroidSdk = false)
class ShadowImageAnalysis {
    @RealObject
    private lateinit var analysis: ImageAnalysis

    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) = CameraStandIn.setAnalyzer(analysis, executor, analyzer)

    @Implementation
    fun clearAnalyzer() = CameraStandIn.setAnalyzer(analysis, null, null)
}

/**
 * A photo: on the camera's own thread the picture is written as a JPEG to the file, stream or
 * MediaStore entry the options name, then the callback hears of it on the app's executor.
 */
@Implements(value = ImageCapture::class, isInAndroidSdk = false)
class ShadowImageCapture {
    @RealObject
    private lateinit var capture: ImageCapture

    @Implementation
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        fun fail(error: Int, message: String, cause: Throwable?) =
            executor.execute { callback.onError(ImageCaptureException(error, message, cause)) }
        if (!CameraStandIn.isRunning(capture)) {
            fail(ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera [$capture]", null)
            return
        }
        val rotationDegrees = CameraStandIn.rotationDegrees(capture.targetRotation)
        thread(isDaemon = true, name = "camera-stand-in-capture") {
            val jpeg = try {
                CameraStandIn.photoJpeg(rotationDegrees)
            } catch (exception: Exception) {
                fail(ImageCapture.ERROR_CAPTURE_FAILED, "Capture failed", exception)
                return@thread
            }
            executor.execute { callback.onCaptureStarted() }
            val savedUri: Uri? = try {
                write(options, jpeg)
            } catch (exception: Exception) {
                fail(ImageCapture.ERROR_FILE_IO, "Failed to write the photo", exception)
                return@thread
            }
            executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(savedUri, ImageFormat.JPEG)) }
        }
    }

    private fun write(options: ImageCapture.OutputFileOptions, jpeg: ByteArray): Uri? {
        options.file?.let { file ->
            file.writeBytes(jpeg)
            return Uri.fromFile(file)
        }
        options.outputStream?.let { stream ->
            stream.write(jpeg)
            stream.flush()
            return null
        }
        val resolver = options.contentResolver!!
        val uri = resolver.insert(options.saveCollection!!, ContentValues(options.contentValues))!!
        resolver.openOutputStream(uri)!!.use { it.write(jpeg) }
        return uri
    }
}

/**
 * The native copy between a buffer and a Bitmap (libimage_processing_util_jni, which is built for
 * phones only); CameraX's ImageProxy.toBitmap makes RGBA frames into Bitmaps with it.
 */
@Implements(value = ImageProcessingUtil::class, isInAndroidSdk = false)
class ShadowImageProcessingUtil {
    companion object {
        /** Skips loading the native library. */
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }

        @JvmStatic
        @Implementation
        fun nativeCopyBetweenByteBufferAndBitmap(
            bitmap: Bitmap,
            buffer: ByteBuffer,
            sourceStride: Int,
            destinationStride: Int,
            width: Int,
            height: Int,
            isCopyBufferToBitmap: Boolean
        ): Int {
            val rowBytes = width * 4
            val packed = ByteBuffer.allocate(rowBytes * height)
            if (isCopyBufferToBitmap) {
                for (row in 0 until height) {
                    val line = ByteArray(rowBytes)
                    buffer.position(row * sourceStride)
                    buffer.get(line)
                    packed.put(line)
                }
                packed.rewind()
                bitmap.copyPixelsFromBuffer(packed)
            } else {
                bitmap.copyPixelsToBuffer(packed)
                packed.rewind()
                for (row in 0 until height) {
                    val line = ByteArray(rowBytes)
                    packed.get(line)
                    buffer.position(row * destinationStride)
                    buffer.put(line)
                }
            }
            buffer.rewind()
            return 0
        }
    }
}

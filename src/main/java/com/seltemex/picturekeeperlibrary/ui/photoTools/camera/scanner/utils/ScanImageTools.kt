package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import androidx.camera.core.ImageProxy
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/**
 * Turns one camera analysis frame into a bitmap, without rotating it. Null when the frame's
 * format can't be converted; the caller skips that frame.
 */
fun imageProxyToBitmap(imageProxy: ImageProxy): Bitmap? =
    try {
        imageProxy.toBitmap()
    } catch (exception: Exception) {
        logMessage("ScanImageTools", "Camera frame could not be converted: ${exception.stackTraceToString()}")
        null
    }

/**
 * Copies [bitmap] into a 4-channel OpenCV image in RGBA order, the layout OpenCV's Android
 * helpers give, so colour conversions use the RGBA codes.
 */
fun toMat(bitmap: Bitmap): Mat {
    val source = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
    val width = source.width
    val height = source.height
    val pixels = IntArray(width * height)
    source.getPixels(pixels, 0, width, 0, 0, width, height)

    // Android packs a pixel as ARGB in one int; OpenCV wants the bytes R, G, B, A.
    val bytes = ByteArray(pixels.size * 4)
    pixels.forEachIndexed { index, color ->
        val offset = index * 4
        bytes[offset] = (color shr 16).toByte()
        bytes[offset + 1] = (color shr 8).toByte()
        bytes[offset + 2] = color.toByte()
        bytes[offset + 3] = (color ushr 24).toByte()
    }

    val mat = Mat(height, width, CvType.CV_8UC4)
    mat.put(0, 0, bytes)
    return mat
}

/**
 * The reverse of [toMat]: a grey (1 channel), RGB (3) or RGBA (4) 8-bit image becomes an
 * ARGB_8888 bitmap.
 */
internal fun Mat.toBitmap(): Bitmap {
    val rgba = Mat()
    when (channels()) {
        1 -> Imgproc.cvtColor(this, rgba, Imgproc.COLOR_GRAY2RGBA)
        3 -> Imgproc.cvtColor(this, rgba, Imgproc.COLOR_RGB2RGBA)
        else -> copyTo(rgba)
    }
    val width = rgba.cols()
    val height = rgba.rows()
    val bytes = ByteArray(width * height * 4)
    rgba.get(0, 0, bytes)
    rgba.release()

    val pixels = IntArray(width * height) { index ->
        val offset = index * 4
        val red = bytes[offset].toInt() and 0xFF
        val green = bytes[offset + 1].toInt() and 0xFF
        val blue = bytes[offset + 2].toInt() and 0xFF
        val alpha = bytes[offset + 3].toInt() and 0xFF
        (alpha shl 24) or (red shl 16) or (green shl 8) or blue
    }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    return bitmap
}

/**
 * A copy of [bitmap] turned clockwise by [degrees]; a quarter turn swaps width and height. The
 * same bitmap comes back for 0 (or any whole turn).
 */
fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
    if (degrees % 360 == 0) {
        return bitmap
    }
    val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * A copy scaled to the largest size that fits inside [width] x [height] with the aspect ratio
 * kept: a 4000x3000 photo in a 1080x1500 frame becomes 1080x810.
 */
fun Bitmap.scaledBitmap(width: Int, height: Int): Bitmap {
    val matrix = Matrix()
    matrix.setRectToRect(
        RectF(0f, 0f, this.width.toFloat(), this.height.toFloat()),
        RectF(0f, 0f, width.toFloat(), height.toFloat()),
        Matrix.ScaleToFit.CENTER
    )
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
}

package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils

import android.graphics.Bitmap
import android.graphics.PointF
import nu.pattern.OpenCV
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A four-cornered outline found in an image. The corners of [contour] run around the shape (not
 * crosswise), in the pixels of the image that was searched.
 */
class Quadrilateral(val contour: MatOfPoint2f)

/**
 * The scanner's OpenCV work: finding the outline of a page in an image, the edge image shown in
 * the debug view, and cutting a page out with its perspective straightened.
 *
 * The tuning values are public and changeable (the debug settings dialog of CameraScanFragment
 * edits them), and one shared [instance] holds them, so a change applies to every later
 * detection.
 */
class OpenCvNativeBridge private constructor() {

    companion object {
        /** Width in pixels of the black frame put round an image before its outline is searched. */
        private const val EDGE_FRAME = 10

        @Volatile
        private var isNativeLibraryLoaded = false

        /**
         * Loads OpenCV's native library once per class loader; every Mat needs it. On a phone
         * this is the opencv_java4 library packed in the app. This build runs on the JVM, where
         * the OpenCV jar carries the natives for Linux x86-64 and Arm and unpacks the one that
         * fits this machine.
         */
        @Synchronized
        fun loadNativeLibrary() {
            if (!isNativeLibraryLoaded) {
                OpenCV.loadLocally()
                isNativeLibraryLoaded = true
            }
        }

        val instance: OpenCvNativeBridge by lazy {
            loadNativeLibrary()
            OpenCvNativeBridge()
        }
    }

    /** Share of a contour's perimeter that approxPolyDP may move a point by. */
    var EPSILON_CONSTANT = 0.02

    /** Side in pixels of the square kernel that closes small gaps in the edge lines. */
    var CLOSE_KERNEL_SIZE = 10.0

    var CANNY_THRESHOLD_LOW = 75.0
    var CANNY_THRESHOLD_HIGH = 200.0

    /** After the grey levels are stretched, darker pixels than this become black (background). */
    var CUTOFF_THRESHOLD = 155.0

    /** Grey levels above this are cut down to it first, so glare on a page reads as plain paper. */
    var TRUNCATE_THRESHOLD = 150.0

    var NORMALIZATION_MIN_VALUE = 0.0
    var NORMALIZATION_MAX_VALUE = 255.0

    /** Side in pixels of the Gaussian blur kernel; made odd where it is even. */
    var BLURRING_KERNEL_SIZE = 5.0

    /** Images are searched at most this many pixels on their longer side, which keeps it fast. */
    var DOWNSCALE_IMAGE_SIZE = 600.0

    /** Only this many of the largest contours are tried as page outlines. */
    var FIRST_MAX_CONTOURS = 10

    /**
     * The largest convex four-cornered outline in [bitmap], in its pixels, or null when there is
     * none.
     */
    fun detectLargestQuadrilateral(bitmap: Bitmap): Quadrilateral? {
        val source = toMat(bitmap)
        val scale = downscaleFactor(source)
        val downscaled = Mat()
        Imgproc.resize(source, downscaled, Size(source.cols() * scale, source.rows() * scale), 0.0, 0.0, Imgproc.INTER_AREA)
        source.release()

        // A black frame around the image closes the outline of a page that reaches the image's
        // edge, as it does in the tight crop of one detected page.
        val framed = Mat()
        Core.copyMakeBorder(
            downscaled, framed, EDGE_FRAME, EDGE_FRAME, EDGE_FRAME, EDGE_FRAME,
            Core.BORDER_CONSTANT, Scalar(0.0, 0.0, 0.0, 255.0)
        )
        downscaled.release()

        val edges = detectEdges(framed)
        framed.release()
        val contours = mutableListOf<MatOfPoint>()
        val hierarchy = Mat()
        Imgproc.findContours(edges, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE)
        hierarchy.release()
        edges.release()

        val quadrilateral = contours
            .sortedByDescending { Imgproc.contourArea(it) }
            .take(FIRST_MAX_CONTOURS)
            .firstNotNullOfOrNull { contour -> approximateQuadrilateral(contour) }
        contours.forEach { it.release() }

        return quadrilateral?.let { found ->
            // Back from the framed, downscaled image to the pixels of the bitmap.
            val points = found.toArray().map {
                Point(
                    ((it.x - EDGE_FRAME) / scale).coerceIn(0.0, bitmap.width.toDouble()),
                    ((it.y - EDGE_FRAME) / scale).coerceIn(0.0, bitmap.height.toDouble())
                )
            }
            found.release()
            Quadrilateral(MatOfPoint2f(*points.toTypedArray()))
        }
    }

    /** The corners of the largest page outline in [bitmap], or an empty list when none is found. */
    fun getContourEdgePoints(bitmap: Bitmap): List<PointF> {
        val quadrilateral = detectLargestQuadrilateral(bitmap) ?: return emptyList()
        val points = quadrilateral.contour.toList().map { PointF(it.x.toFloat(), it.y.toFloat()) }
        quadrilateral.contour.release()
        return points
    }

    /** The edge image the detection works on, white lines on black, at the size of [mat]. */
    fun fetchCannyBitmap(mat: Mat): Bitmap {
        val edges = detectEdges(mat)
        val bitmap = edges.toBitmap()
        edges.release()
        return bitmap
    }

    /**
     * The part of [bitmap] inside the four corners, straightened to a rectangle: (x1, y1) top
     * left, (x2, y2) top right, (x3, y3) bottom left and (x4, y4) bottom right. The rectangle takes
     * the longer of each pair of opposite sides.
     */
    fun getScannedBitmap(
        bitmap: Bitmap,
        x1: Float, y1: Float,
        x2: Float, y2: Float,
        x3: Float, y3: Float,
        x4: Float, y4: Float
    ): Bitmap {
        val width = max(distance(x1, y1, x2, y2), distance(x3, y3, x4, y4)).roundToInt().coerceAtLeast(1)
        val height = max(distance(x1, y1, x3, y3), distance(x2, y2, x4, y4)).roundToInt().coerceAtLeast(1)

        val sourceCorners = MatOfPoint2f(
            Point(x1.toDouble(), y1.toDouble()),
            Point(x2.toDouble(), y2.toDouble()),
            Point(x3.toDouble(), y3.toDouble()),
            Point(x4.toDouble(), y4.toDouble())
        )
        val targetCorners = MatOfPoint2f(
            Point(0.0, 0.0),
            Point(width.toDouble(), 0.0),
            Point(0.0, height.toDouble()),
            Point(width.toDouble(), height.toDouble())
        )
        val transform = Imgproc.getPerspectiveTransform(sourceCorners, targetCorners)
        val source = toMat(bitmap)
        val scanned = Mat()
        Imgproc.warpPerspective(source, scanned, transform, Size(width.toDouble(), height.toDouble()))

        val result = scanned.toBitmap()
        listOf(sourceCorners, targetCorners, transform, source, scanned).forEach { it.release() }
        return result
    }

    private fun downscaleFactor(mat: Mat): Double {
        val longerSide = max(mat.cols(), mat.rows()).toDouble()
        return if (longerSide > DOWNSCALE_IMAGE_SIZE && DOWNSCALE_IMAGE_SIZE > 0) DOWNSCALE_IMAGE_SIZE / longerSide else 1.0
    }

    /**
     * Grey, blurred, stretched to the full range with glare cut off, the dark background dropped,
     * then Canny edges with small gaps closed. A page on a darker surface ends up as one closed
     * outline.
     */
    private fun detectEdges(rgba: Mat): Mat {
        val grey = Mat()
        when (rgba.channels()) {
            4 -> Imgproc.cvtColor(rgba, grey, Imgproc.COLOR_RGBA2GRAY)
            3 -> Imgproc.cvtColor(rgba, grey, Imgproc.COLOR_RGB2GRAY)
            else -> rgba.copyTo(grey)
        }

        val blurSize = oddKernelSize(BLURRING_KERNEL_SIZE)
        Imgproc.GaussianBlur(grey, grey, Size(blurSize, blurSize), 0.0)
        Core.normalize(grey, grey, NORMALIZATION_MIN_VALUE, NORMALIZATION_MAX_VALUE, Core.NORM_MINMAX)
        Imgproc.threshold(grey, grey, TRUNCATE_THRESHOLD, NORMALIZATION_MAX_VALUE, Imgproc.THRESH_TRUNC)
        Core.normalize(grey, grey, NORMALIZATION_MIN_VALUE, NORMALIZATION_MAX_VALUE, Core.NORM_MINMAX)
        Imgproc.threshold(grey, grey, CUTOFF_THRESHOLD, NORMALIZATION_MAX_VALUE, Imgproc.THRESH_TOZERO)

        val edges = Mat()
        Imgproc.Canny(grey, edges, CANNY_THRESHOLD_LOW, CANNY_THRESHOLD_HIGH)
        grey.release()

        val closeSize = CLOSE_KERNEL_SIZE.coerceAtLeast(1.0)
        val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(closeSize, closeSize))
        Imgproc.morphologyEx(edges, edges, Imgproc.MORPH_CLOSE, kernel)
        kernel.release()
        return edges
    }

    /** The contour simplified to four corners, when it is a convex quadrilateral. */
    private fun approximateQuadrilateral(contour: MatOfPoint): MatOfPoint2f? {
        val contour2f = MatOfPoint2f(*contour.toArray())
        val approximation = MatOfPoint2f()
        val epsilon = EPSILON_CONSTANT * Imgproc.arcLength(contour2f, true)
        Imgproc.approxPolyDP(contour2f, approximation, epsilon, true)
        contour2f.release()

        val corners = approximation.toArray()
        val isQuadrilateral = corners.size == 4 &&
                Imgproc.isContourConvex(MatOfPoint(*corners.map { Point(it.x, it.y) }.toTypedArray())) &&
                Imgproc.contourArea(approximation) > 0.0
        if (!isQuadrilateral) {
            approximation.release()
            return null
        }
        return approximation
    }

    private fun oddKernelSize(size: Double): Double {
        val whole = size.roundToInt().coerceAtLeast(1)
        return (if (whole % 2 == 0) whole + 1 else whole).toDouble()
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double =
        hypot((x2 - x1).toDouble(), (y2 - y1).toDouble())
}

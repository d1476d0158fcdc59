package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils

import android.graphics.Bitmap
import android.graphics.RectF
import com.google.mediapipe.tasks.components.containers.Detection
import com.seltemex.picturekeeperlibrary.ui.App
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * State the scanner screens share while one scan goes from the camera to the crop screen and on
 * to saving: the photo the camera wrote, the rotation of the last camera frame, and the folder
 * that holds the photo and the cropped pages.
 */
object ScanTools {
    private const val SCAN_DIR_NAME = "document_scanner"
    private const val ORIGINAL_IMAGE_NAME = "original_scan_image.jpg"

    /**
     * Two detections whose shared area is more than this share of the smaller one are taken as
     * the same page.
     */
    private const val OVERLAP_RATIO_THRESHOLD = 0.5f

    /**
     * In the app's cache, so the system may clear it; nothing in it outlives a scan, since the
     * saved pages are copied to the drive.
     */
    val scanCacheDir: File
        get() = File(App.appContext.cacheDir, SCAN_DIR_NAME)

    /** Where the camera writes the full-size photo; the crop screen reads it from here. */
    var originalImageFile: File? = null

    /**
     * Rotation in degrees (0, 90, 180 or 270) of the last camera frame relative to upright, as
     * CameraX reports it.
     */
    var imageRotation: Int = 0

    /**
     * The file the camera writes its photo to, in the scan folder. Null when the folder can't be
     * made, for example when the cache is not writable.
     */
    fun fetchOriginalScanImageFile(): File? {
        val scanDir = scanCacheDir
        if (!scanDir.isDirectory && !scanDir.mkdirs()) {
            return null
        }
        return File(scanDir, ORIGINAL_IMAGE_NAME)
    }

    /**
     * Empties the scan folder (the last photo and every cropped page) and makes it again, so a
     * new run never picks up files of an earlier one.
     */
    fun reinitializeScanDir() {
        val scanDir = scanCacheDir
        scanDir.deleteRecursively()
        scanDir.mkdirs()
    }

    /**
     * Writes [bitmap] as a JPEG of quality [jpegQuality] (0 to 100) named [imageName] in the scan
     * folder, replacing a file of that name, and returns the file.
     */
    fun createCroppedImageFile(bitmap: Bitmap, imageName: String, jpegQuality: Int): File {
        val scanDir = scanCacheDir
        scanDir.mkdirs()
        val file = File(scanDir, imageName)
        FileOutputStream(file).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality.coerceIn(0, 100), outputStream)
        }
        return file
    }

    /**
     * The detector may find one page more than once (the whole page and a part of it). Boxes are
     * taken from the largest down, and a box is dropped when most of it lies inside a box already
     * kept. Keeps the order of the largest first.
     */
    fun removeOverlappingBoundingBoxes(detections: List<Detection>): List<Detection> {
        val kept = mutableListOf<Detection>()
        detections
            .sortedByDescending { it.boundingBox().area() }
            .forEach { candidate ->
                val candidateBox = candidate.boundingBox()
                val overlapsKeptBox = kept.any { keptDetection ->
                    val keptBox = keptDetection.boundingBox()
                    val smallerArea = min(candidateBox.area(), keptBox.area())
                    smallerArea > 0f &&
                            intersectionArea(candidateBox, keptBox) / smallerArea > OVERLAP_RATIO_THRESHOLD
                }
                if (!overlapsKeptBox) {
                    kept.add(candidate)
                }
            }
        return kept
    }

    private fun RectF.area(): Float = max(0f, width()) * max(0f, height())

    private fun intersectionArea(first: RectF, second: RectF): Float {
        val width = min(first.right, second.right) - max(first.left, second.left)
        val height = min(first.bottom, second.bottom) - max(first.top, second.top)
        return if (width <= 0f || height <= 0f) 0f else width * height
    }
}

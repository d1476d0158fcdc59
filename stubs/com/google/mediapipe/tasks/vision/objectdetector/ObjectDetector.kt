/*
 * Stand-in for MediaPipe's ObjectDetector (MediaPipe tasks-vision is not served here, and no
 * model runs in this build). Only the members the document scanner calls. In place of the
 * scanner's trained model, detect() finds pages as the bright regions of the image: the grey
 * levels are split at Otsu's threshold, the bright parts are grouped into connected regions, and
 * each region large enough becomes a detection with its bounding box. Its score is how much of the
 * box the region fills, so a page (a filled rectangle) scores near 1 and a scattered bright
 * texture low; the options' score threshold and result limit apply as they do in MediaPipe.
 */
package com.google.mediapipe.tasks.vision.objectdetector

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.Detection
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class ObjectDetector private constructor(private val options: ObjectDetectorOptions) {

    companion object {
        /** The image is looked at on a grid of at most this many cells along its longer side. */
        private const val GRID_CELLS_ON_LONGER_SIDE = 160

        /** A region must cover this share of the image to count as a page. */
        private const val MIN_REGION_SHARE = 0.01

        /** Below this spread of grey levels the image is taken as one plain surface. */
        private const val MIN_CONTRAST = 40

        @JvmStatic
        fun createFromOptions(context: Context, options: ObjectDetectorOptions): ObjectDetector =
            ObjectDetector(options)
    }

    class ObjectDetectorOptions private constructor(
        val baseOptions: BaseOptions?,
        val scoreThreshold: Float,
        val maxResults: Int,
        val runningMode: RunningMode
    ) {
        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }

        class Builder {
            private var baseOptions: BaseOptions? = null
            private var scoreThreshold = 0f
            private var maxResults = -1
            private var runningMode = RunningMode.IMAGE

            fun setBaseOptions(baseOptions: BaseOptions): Builder = apply { this.baseOptions = baseOptions }

            fun setScoreThreshold(scoreThreshold: Float): Builder = apply { this.scoreThreshold = scoreThreshold }

            /** A negative count means no limit, as in MediaPipe. */
            fun setMaxResults(maxResults: Int): Builder = apply { this.maxResults = maxResults }

            fun setRunningMode(runningMode: RunningMode): Builder = apply { this.runningMode = runningMode }

            fun build(): ObjectDetectorOptions = ObjectDetectorOptions(baseOptions, scoreThreshold, maxResults, runningMode)
        }
    }

    fun detect(image: MPImage): ObjectDetectorResult {
        val bitmap = image.bitmap
        val width = bitmap.width
        val height = bitmap.height
        if (width == 0 || height == 0) {
            return ObjectDetectorResult(emptyList())
        }

        // One sample per grid cell, from the cell's centre.
        val step = max(1, ceil(max(width, height) / GRID_CELLS_ON_LONGER_SIDE.toDouble()).toInt())
        val columns = (width + step - 1) / step
        val rows = (height + step - 1) / step
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val luma = IntArray(columns * rows) { cell ->
            val x = min(width - 1, (cell % columns) * step + step / 2)
            val y = min(height - 1, (cell / columns) * step + step / 2)
            val color = pixels[y * width + x]
            (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000
        }

        if ((luma.maxOrNull() ?: 0) - (luma.minOrNull() ?: 0) < MIN_CONTRAST) {
            return ObjectDetectorResult(emptyList())
        }
        val threshold = otsuThreshold(luma)
        val bright = BooleanArray(luma.size) { luma[it] > threshold }

        val minRegionCells = max(1, (luma.size * MIN_REGION_SHARE).toInt())
        val visited = BooleanArray(luma.size)
        val scoredBoxes = mutableListOf<Pair<Float, RectF>>()
        val queue = IntArray(luma.size)
        for (start in luma.indices) {
            if (!bright[start] || visited[start]) continue

            // Flood fill of one bright region, four neighbours at a time.
            var head = 0
            var tail = 0
            queue[tail++] = start
            visited[start] = true
            var minColumn = columns
            var maxColumn = -1
            var minRow = rows
            var maxRow = -1
            while (head < tail) {
                val cell = queue[head++]
                val column = cell % columns
                val row = cell / columns
                minColumn = min(minColumn, column)
                maxColumn = max(maxColumn, column)
                minRow = min(minRow, row)
                maxRow = max(maxRow, row)
                if (column > 0) tail = visit(cell - 1, bright, visited, queue, tail)
                if (column < columns - 1) tail = visit(cell + 1, bright, visited, queue, tail)
                if (row > 0) tail = visit(cell - columns, bright, visited, queue, tail)
                if (row < rows - 1) tail = visit(cell + columns, bright, visited, queue, tail)
            }

            val regionCells = tail
            if (regionCells < minRegionCells) continue
            val boxCells = (maxColumn - minColumn + 1) * (maxRow - minRow + 1)
            val score = regionCells.toFloat() / boxCells
            if (score < options.scoreThreshold) continue
            val box = RectF(
                (minColumn * step).toFloat(),
                (minRow * step).toFloat(),
                min(width, (maxColumn + 1) * step).toFloat(),
                min(height, (maxRow + 1) * step).toFloat()
            )
            scoredBoxes.add(score to box)
        }

        val sorted = scoredBoxes.sortedByDescending { it.first }
        val limited = if (options.maxResults >= 0) sorted.take(options.maxResults) else sorted
        return ObjectDetectorResult(limited.map { Detection(it.second) })
    }

    private fun visit(cell: Int, bright: BooleanArray, visited: BooleanArray, queue: IntArray, tail: Int): Int {
        if (!bright[cell] || visited[cell]) return tail
        visited[cell] = true
        queue[tail] = cell
        return tail + 1
    }

    /** The grey level that best splits the samples into a dark and a bright group (Otsu). */
    private fun otsuThreshold(luma: IntArray): Int {
        val histogram = IntArray(256)
        luma.forEach { histogram[it.coerceIn(0, 255)]++ }
        val total = luma.size
        val weightedSum = histogram.indices.sumOf { it.toLong() * histogram[it] }.toDouble()

        var darkWeight = 0
        var darkSum = 0.0
        var bestVariance = -1.0
        var bestThreshold = 0
        for (level in 0 until 256) {
            darkWeight += histogram[level]
            if (darkWeight == 0) continue
            val brightWeight = total - darkWeight
            if (brightWeight == 0) break
            darkSum += level.toDouble() * histogram[level]
            val darkMean = darkSum / darkWeight
            val brightMean = (weightedSum - darkSum) / brightWeight
            val variance = darkWeight.toDouble() * brightWeight * (darkMean - brightMean) * (darkMean - brightMean)
            if (variance > bestVariance) {
                bestVariance = variance
                bestThreshold = level
            }
        }
        return bestThreshold
    }
}

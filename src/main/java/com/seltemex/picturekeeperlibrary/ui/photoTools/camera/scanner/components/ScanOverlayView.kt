/*
 * Draws scanner results over the camera preview. setScanResults stores detection boxes and
 * per-detection quadrilateral contours, computes one scale from image to view coordinates, and
 * invalidates. Then draw fills and outlines each box and traces its four-point contour. Boxes and
 * contours are paired by list index, so both lists must share an order. The Paint objects are
 * created once in init and styled by initPaints, which clear reuses.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.google.mediapipe.tasks.components.containers.Detection
import com.seltemex.picturekeeperlibrary.R

import kotlin.math.min

import org.opencv.core.MatOfPoint2f

/**
 * Canvas-based custom view for drawing highlight elements over the scanner camera preview
 * view.
 *
 * @param context The context to use.
 * @param attrs A Collection of attributes.
 *
 * @property detectionBoundingBoxes List<Detection>, the current bounding rectangles based on
 * object detection results.
 * @property detectedObjectContours List<MatOfPoint2f>, the current quadrilateral arrays based on
 * detected object contours.
 * @property borderPaint Paint, a Canvas brush for the outline of shapes.
 * @property contourPaint Paint, a Canvas brush for coloring of contours.
 * @property boxPaint Paint, a Canvas Brush for filling in the detection rectangles.
 * @property textBackgroundPaint Paint, a Canvas brush for the text background color.
 * @property textPaint Paint, a Canvas brush for drawing label text.
 * @property scaleFactor Float, based on image size vs. display size.
 * @property shouldDrawContours Boolean, determines if the quadrilateral polygon shapes
 * should be outlined.
 * @property shouldDrawRectangles Boolean, determines if the detection rectangles should be
 * drawn.
 */
class ScanOverlayView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Replaced wholesale by setScanResults; each bounding box is in source-image pixels.
     */
    private var detectionBoundingBoxes: List<Detection> = emptyList()
    /**
     * Entry i belongs to detection i; a null entry means no contour is drawn for that detection.
     */
    private var detectedObjectContours: List<MatOfPoint2f?> = emptyList()
    private val borderPaint: Paint
    private val contourPaint: Paint
    private val boxPaint: Paint
    private val textBackgroundPaint: Paint
    private val textPaint: Paint

    /**
     * Multiplier from image pixels to view pixels; it stays 1 until the first setScanResults call.
     */
    private var scaleFactor = 1f
    var shouldDrawContours: Boolean = true
    var shouldDrawRectangles: Boolean = true

    /**
     * Remove all shapes and colors from the view.
     *
     */
    fun clear() {
        // Each reset returns a brush to Paint's defaults, so initPaints must run afterwards before
        // the brushes draw correctly again.
        textPaint.reset()
        contourPaint.reset()
        textBackgroundPaint.reset()
        borderPaint.reset()
        boxPaint.reset()

        // invalidate only schedules a redraw, and the stored boxes and contours are not emptied
        // here.
        invalidate()

        initPaints()
    }

    /**
     * Setup Canvas brushes for drawing.
     *
     */
    private fun initPaints() {
        textBackgroundPaint.color = Color.BLACK
        textBackgroundPaint.style = Paint.Style.FILL
        textBackgroundPaint.textSize = 50f

        contourPaint.color = ContextCompat.getColor(context, android.R.color.holo_red_dark)
        contourPaint.strokeWidth =
            context.resources.getDimension(R.dimen.zdc_polygon_line_stroke_width)
        contourPaint.style = Paint.Style.STROKE

        textPaint.color = Color.WHITE
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = 50f

        borderPaint.color = ContextCompat.getColor(context, android.R.color.white)
        borderPaint.strokeWidth =
            context.resources.getDimension(R.dimen.zdc_polygon_line_stroke_width)
        borderPaint.style = Paint.Style.STROKE

        boxPaint.color = ContextCompat.getColor(context, R.color.zdc_blue_transparent)
        boxPaint.style = Paint.Style.FILL
    }

    /**
     * Draw the detection rectangles and contour outlines, scaled to the view.
     *
     * @param canvas Canvas
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        for (idx in detectionBoundingBoxes.indices) {
            val boundingBox = detectionBoundingBoxes[idx].boundingBox()

            // Converts image-space coordinates to view space; with scaleFactor 1.5, a top of 100
            // maps to 150.
            val top = boundingBox.top * scaleFactor
            val bottom = boundingBox.bottom * scaleFactor
            val left = boundingBox.left * scaleFactor
            val right = boundingBox.right * scaleFactor

            if (shouldDrawRectangles) {
                // Draw a polygon around the bounding box to indicate object detection.
                val detectionRectF = RectF(left, top, right, bottom)
                // The fill is drawn first and the stroke second, so the border appears on top of
                // the fill.
                canvas.drawRect(detectionRectF, boxPaint)
                canvas.drawRect(detectionRectF, borderPaint)
            }

            // Draw polygon around detected object.
            if (shouldDrawContours &&
                detectionBoundingBoxes.size == detectedObjectContours.size
            ) {
                // This is reached only when both lists have equal length, so any mismatch skips
                // every contour in the frame. toList turns the OpenCV point matrix into a list of
                // points.
                val contour = detectedObjectContours[idx]?.toList()

                // Only quadrilaterals are traced; null or other-sized contours are ignored while
                // their box is still drawn.
                if (contour != null && contour.size == 4) {
                    // Contour points are relative to the box's top-left corner, so the offset is
                    // added before scaling: an x of 20 in a box at left 100 with scale 2 lands at
                    // 240.
                    val p0x = (contour[0].x.toFloat() + boundingBox.left) * scaleFactor
                    val p1x = (contour[1].x.toFloat() + boundingBox.left) * scaleFactor
                    val p2x = (contour[2].x.toFloat() + boundingBox.left) * scaleFactor
                    val p3x = (contour[3].x.toFloat() + boundingBox.left) * scaleFactor
                    val p0y = (contour[0].y.toFloat() + boundingBox.top) * scaleFactor
                    val p1y = (contour[1].y.toFloat() + boundingBox.top) * scaleFactor
                    val p2y = (contour[2].y.toFloat() + boundingBox.top) * scaleFactor
                    val p3y = (contour[3].y.toFloat() + boundingBox.top) * scaleFactor

                    // Draw outline of rectangle.
                    canvas.drawLine(p0x, p0y, p1x, p1y, contourPaint)
                    // Points are joined in stored order and closed back to point 0, so they must
                    // run around the shape rather than crosswise.
                    canvas.drawLine(p1x, p1y, p2x, p2y, contourPaint)
                    canvas.drawLine(p2x, p2y, p3x, p3y, contourPaint)
                    canvas.drawLine(p3x, p3y, p0x, p0y, contourPaint)
                }
            }
        }
    }

    /**
     * Receive object detection results and stable contour results from the scanner.
     *
     * @param detectionResults List<Detection>
     * @param contours List<MatOfPoint2f>
     * @param imageWidth Int
     * @param imageHeight Int
     */
    fun setScanResults(
        detectionResults: List<Detection>,
        contours: List<MatOfPoint2f?>,
        imageWidth: Int,
        imageHeight: Int,
    ) {
        this.detectionBoundingBoxes = detectionResults
        this.detectedObjectContours = contours

        // Width/height of image vs width/height of display.
        scaleFactor = min(this.width * 1f / imageWidth, this.height * 1f / imageHeight)

        // The scale above takes the smaller ratio, so the whole image fits: a 1080x1920 view and a
        // 640x480 image give min(1.6875, 4.0) = 1.6875. Before layout the view is 0x0, so the
        // scale becomes 0.
        invalidate()
    }

    /**
     * The Paint vals have no initializers, so they are created here and then styled by initPaints.
     */
    init {
        textBackgroundPaint = Paint()
        textPaint = Paint()
        boxPaint = Paint()
        contourPaint = Paint()
        borderPaint = Paint()
        initPaints()
    }
}

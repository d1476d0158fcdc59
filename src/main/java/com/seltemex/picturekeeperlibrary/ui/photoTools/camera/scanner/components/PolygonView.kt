package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.seltemex.picturekeeperlibrary.R
import kotlin.math.hypot

/**
 * The crop outline of one page: four corner handles joined by lines, laid over the image on the
 * crop screen. The user drags a handle to move that corner.
 *
 * The view is larger than the image by zdc_polygon_dimens and centred on it, so a handle at the
 * image's edge still fits. [points] holds the four handles by corner: 0 top left, 1 top right,
 * 2 bottom left, 3 bottom right. Each point is the top-left corner of its handle, in the image's
 * pixels; a handle is 2 x zdc_point_padding wide, so the page corner it marks lies at the point
 * plus zdc_point_padding. Screens add that padding back to get the corner in the image.
 *
 * [onPointTouched] gets the MotionEvent action (down, move, up or cancel) of a drag and the
 * dragged handle's point, so the screen can show a magnifier while a corner moves.
 */
class PolygonView : FrameLayout {

    private var onPointTouched: ((action: Int, point: PointF) -> Unit)? = null

    constructor(context: Context, onPointTouched: (action: Int, point: PointF) -> Unit) : super(context) {
        this.onPointTouched = onPointTouched
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private val pointPadding = resources.getDimension(R.dimen.zdc_point_padding)

    /** The room around the image on each side. */
    private val imageInset = resources.getDimension(R.dimen.zdc_polygon_dimens) / 2f

    /** A touch this close to a page corner picks up its handle. */
    private val touchRadius = pointPadding * 2f

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorPrimary)
        strokeWidth = resources.getDimension(R.dimen.zdc_polygon_line_stroke_width)
        style = Paint.Style.STROKE
    }

    private val handleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, android.R.color.white)
        style = Paint.Style.FILL
    }

    private val handleBorderPaint = Paint(linePaint)

    private val corners: MutableMap<Int, PointF> = mutableMapOf()

    /** Index of the handle being dragged, or -1. */
    private var draggedIndex = -1

    /** From the touch to the dragged handle's point, so the handle doesn't jump under the finger. */
    private val dragOffset = PointF()

    init {
        setWillNotDraw(false)
    }

    /** Read and written as copies, so a caller's PointF never moves a handle by itself. */
    var points: Map<Int, PointF>
        get() = corners.mapValues { (_, point) -> PointF(point.x, point.y) }
        set(value) {
            corners.clear()
            value.forEach { (index, point) -> corners[index] = PointF(point.x, point.y) }
            invalidate()
        }

    /**
     * The handle points for the page corners [pointFs] found in [bitmap] (in its pixels, in any
     * order). When they don't make a convex four-cornered shape inside the bitmap, the bitmap's own
     * corners are used, so the whole image is offered for cropping.
     */
    fun getOrderedValidEdgePoints(bitmap: Bitmap, pointFs: List<PointF>): Map<Int, PointF> {
        val ordered = orderCorners(pointFs)
            ?.takeIf { isValidShape(it, bitmap.width.toFloat(), bitmap.height.toFloat()) }
            ?: outlinePoints(bitmap)
        return ordered.mapValues { (_, corner) -> PointF(corner.x - pointPadding, corner.y - pointPadding) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (corners.size != 4) {
            return
        }
        val topLeft = cornerInView(0)
        val topRight = cornerInView(1)
        val bottomLeft = cornerInView(2)
        val bottomRight = cornerInView(3)

        val outline = Path().apply {
            moveTo(topLeft.x, topLeft.y)
            lineTo(topRight.x, topRight.y)
            lineTo(bottomRight.x, bottomRight.y)
            lineTo(bottomLeft.x, bottomLeft.y)
            close()
        }
        canvas.drawPath(outline, linePaint)

        val handleRadius = pointPadding * 0.75f
        listOf(topLeft, topRight, bottomLeft, bottomRight).forEach { corner ->
            canvas.drawCircle(corner.x, corner.y, handleRadius, handleFillPaint)
            canvas.drawCircle(corner.x, corner.y, handleRadius, handleBorderPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch away from every handle goes on to the views below, such as the outline
                // of another page.
                draggedIndex = nearestHandle(event.x, event.y) ?: return false
                val point = corners.getValue(draggedIndex)
                dragOffset.set(point.x - pointFromView(event.x), point.y - pointFromView(event.y))
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (draggedIndex < 0) return false
                moveHandle(draggedIndex, pointFromView(event.x) + dragOffset.x, pointFromView(event.y) + dragOffset.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (draggedIndex < 0) return false
            }
            else -> return draggedIndex >= 0
        }

        val point = corners.getValue(draggedIndex)
        onPointTouched?.invoke(event.actionMasked, PointF(point.x, point.y))
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            draggedIndex = -1
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        invalidate()
        return true
    }

    /** Keeps the page corner on the image. */
    private fun moveHandle(index: Int, x: Float, y: Float) {
        val imageWidth = (width - 2 * imageInset).coerceAtLeast(0f)
        val imageHeight = (height - 2 * imageInset).coerceAtLeast(0f)
        corners.getValue(index).set(
            x.coerceIn(-pointPadding, imageWidth - pointPadding),
            y.coerceIn(-pointPadding, imageHeight - pointPadding)
        )
    }

    private fun nearestHandle(viewX: Float, viewY: Float): Int? =
        corners.keys
            .map { index -> index to cornerInView(index).let { hypot(it.x - viewX, it.y - viewY) } }
            .filter { (_, distance) -> distance <= touchRadius }
            .minByOrNull { (_, distance) -> distance }
            ?.first

    /** Where the page corner of handle [index] lies in this view. */
    private fun cornerInView(index: Int): PointF {
        val point = corners.getValue(index)
        return PointF(point.x + pointPadding + imageInset, point.y + pointPadding + imageInset)
    }

    /** A view coordinate as a handle point (the same sum on either axis). */
    private fun pointFromView(viewCoordinate: Float): Float = viewCoordinate - pointPadding - imageInset

    /**
     * Top left has the smallest x + y and bottom right the largest; top right has the smallest
     * y - x and bottom left the largest. Null unless that gives four different points.
     */
    private fun orderCorners(pointFs: List<PointF>): Map<Int, PointF>? {
        if (pointFs.size != 4) {
            return null
        }
        val topLeft = pointFs.minByOrNull { it.x + it.y }!!
        val bottomRight = pointFs.maxByOrNull { it.x + it.y }!!
        val topRight = pointFs.minByOrNull { it.y - it.x }!!
        val bottomLeft = pointFs.maxByOrNull { it.y - it.x }!!
        if (setOf(topLeft, topRight, bottomLeft, bottomRight).size != 4) {
            return null
        }
        return mapOf(0 to topLeft, 1 to topRight, 2 to bottomLeft, 3 to bottomRight)
    }

    /** Inside the bitmap (a pixel of slack), and convex when walked round. */
    private fun isValidShape(corners: Map<Int, PointF>, width: Float, height: Float): Boolean {
        val insideBitmap = corners.values.all { it.x in -1f..(width + 1f) && it.y in -1f..(height + 1f) }
        val aroundTheShape = listOf(corners.getValue(0), corners.getValue(1), corners.getValue(3), corners.getValue(2))
        val turns = aroundTheShape.indices.map { index ->
            val a = aroundTheShape[index]
            val b = aroundTheShape[(index + 1) % 4]
            val c = aroundTheShape[(index + 2) % 4]
            (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x)
        }
        val convex = turns.all { it > 0f } || turns.all { it < 0f }
        return insideBitmap && convex
    }

    private fun outlinePoints(bitmap: Bitmap): Map<Int, PointF> {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        return mapOf(
            0 to PointF(0f, 0f),
            1 to PointF(width, 0f),
            2 to PointF(0f, height),
            3 to PointF(width, height)
        )
    }
}

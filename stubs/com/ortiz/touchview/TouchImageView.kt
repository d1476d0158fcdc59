/*
 * Small working replacement for the TouchImageView library (not served here): only the members
 * the app calls. An ImageView that shows its image fitted and centred, zooms with a pinch (1x to
 * 4x, about the pinch's focus) and pans with a drag while zoomed.
 */
package com.ortiz.touchview

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

open class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 4f
    }

    /** 1 when the whole image fits the view. */
    var currentZoom = 1f
        private set

    /** The smallest zoom a pinch can reach; below 1 the image can be made smaller than the view. */
    var minZoom = MIN_ZOOM

    /** The zoom a new image starts at, set by [setZoom]. */
    private var startZoom = 1f

    /** Zoom and pan on top of the fitted image. */
    private val userMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newZoom = (currentZoom * detector.scaleFactor).coerceIn(minZoom, MAX_ZOOM)
            val factor = newZoom / currentZoom
            currentZoom = newZoom
            userMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentZoom <= 1f) return false
            userMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /**
     * The point of the image at the centre of the view, each coordinate from 0 to 1 of the image's
     * width and height; (0.5, 0.5) when the image is not zoomed.
     */
    val scrollPosition: PointF
        get() {
            val drawable = drawable ?: return PointF(0.5f, 0.5f)
            if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return PointF(0.5f, 0.5f)
            val inverse = Matrix()
            imageMatrix.invert(inverse)
            val centre = floatArrayOf(width / 2f, height / 2f)
            inverse.mapPoints(centre)
            return PointF(
                (centre[0] / drawable.intrinsicWidth).coerceIn(0f, 1f),
                (centre[1] / drawable.intrinsicHeight).coerceIn(0f, 1f)
            )
        }

    /**
     * Zooms to [scale] about the view's centre (1 fits the image); a new image starts at this zoom
     * too.
     */
    fun setZoom(scale: Float) {
        startZoom = scale
        resetZoom()
    }

    /** A new image starts fitted, at the zoom last given to [setZoom]. */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        resetZoom()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetZoom()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun resetZoom() {
        // Called from the superclass constructor (through setImageDrawable) before this class's
        // fields exist.
        @Suppress("SENSELESS_COMPARISON")
        if (userMatrix == null) return
        currentZoom = startZoom
        userMatrix.reset()
        userMatrix.postScale(startZoom, startZoom, width / 2f, height / 2f)
        applyMatrix()
    }

    /** The fitted image with the user's zoom and pan, kept so the image never leaves an edge of the view empty that it could fill. */
    private fun applyMatrix() {
        val drawable = drawable
        if (drawable == null || width == 0 || height == 0 || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            imageMatrix = userMatrix
            return
        }
        val imageRect = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        val viewRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val fitMatrix = Matrix().apply { setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER) }

        val combined = Matrix(fitMatrix).apply { postConcat(userMatrix) }
        val shown = RectF(imageRect).also { combined.mapRect(it) }
        val dx = when {
            shown.width() <= viewRect.width() -> viewRect.centerX() - shown.centerX()
            shown.left > 0f -> -shown.left
            shown.right < viewRect.right -> viewRect.right - shown.right
            else -> 0f
        }
        val dy = when {
            shown.height() <= viewRect.height() -> viewRect.centerY() - shown.centerY()
            shown.top > 0f -> -shown.top
            shown.bottom < viewRect.bottom -> viewRect.bottom - shown.bottom
            else -> 0f
        }
        userMatrix.postTranslate(dx, dy)
        combined.postTranslate(dx, dy)
        imageMatrix = combined
    }
}

/*
 * Paints the whole view in a resource colour except a rounded rectangle inset 30 px from each
 * edge, which is left undrawn. onSizeChanged builds the outer and inner rectangles from the new
 * size. onDraw joins them into one clip path and paints the full rect through it.
 */
package com.seltemex.picturekeeperlibrary.utils.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.seltemex.picturekeeperlibrary.R

class CutoutView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Both rects are assigned in onSizeChanged, so onDraw depends on that call having happened
     * first.
     */
    private lateinit var viewRect: RectF
    private lateinit var holeRect: RectF

    /**
     * Inset of the hole from each edge, in pixels; the hole's 35 px corner radius is set in
     * onDraw.
     */
    private val padding: Float = 30f

    private val paint: Paint = Paint().apply {
        color = context.resources.getColor(R.color.color_cutout_view, null)
        style = Paint.Style.FILL
    }

    private val path: Path = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewRect = RectF(
            0f,
            0f,
            width.toFloat(),
            height.toFloat()
        )

        holeRect = RectF(
            padding,
            padding,
            width.toFloat() - padding,
            height.toFloat() - padding
        )
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // The counter-clockwise rounded rect punches a hole into the full-view rect
        path.addRect(viewRect, Path.Direction.CW)
        path.addRoundRect(holeRect, 35f, 35f, Path.Direction.CCW)
        canvas.clipPath(path)
        canvas.drawRect(viewRect, paint)
    }
}

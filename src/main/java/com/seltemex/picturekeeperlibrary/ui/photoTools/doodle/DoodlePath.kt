package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleItem

/**
 * One brush stroke, in picture coordinates. It takes the doodle's colour and size at the moment
 * the stroke starts, so later changes only affect new strokes. Between touch points the line is
 * smoothed with quadratic curves through the midpoints (HAND_WRITE).
 */
class DoodlePath(
    override val doodle: IDoodle,
    val shape: DoodleShape,
    color: DoodleColor,
    size: Float,
    startX: Float,
    startY: Float
) : IDoodleItem {

    private val path = Path().apply { moveTo(startX, startY) }
    private var lastX = startX
    private var lastY = startY

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        this.color = color.color
        strokeWidth = size
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private var clipOutside = true
    override val needClipOutside: Boolean
        get() = clipOutside

    override fun setNeedClipOutside(needClipOutside: Boolean) {
        clipOutside = needClipOutside
        doodle.refresh()
    }

    /** Extends the stroke to (x, y). */
    fun lineTo(x: Float, y: Float) {
        when (shape) {
            DoodleShape.HAND_WRITE -> path.quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f)
        }
        lastX = x
        lastY = y
        doodle.refresh()
    }

    /** Ends the stroke at the last touch point, which the smoothing left half a step behind. */
    fun finish() {
        path.lineTo(lastX, lastY)
        doodle.refresh()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }
}

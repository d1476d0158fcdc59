/*
 * Draws a decorative band in three layers: a solid fill, 45° hatch lines in a semi-transparent
 * accent colour, and a gradient over the bottom half. The gradient runs from a fully transparent
 * copy of the page colour to the opaque page colour. Setting either colour property only triggers
 * a redraw. Setting the page colour also rebuilds the gradient shader, which is sized from the
 * view height and so is rebuilt on every size change too.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * A filled band with diagonal hatch lines at 45° and a soft vertical
 * gradient ("wash") in its bottom half back down to the page background.
 */
class DiagonalHatchHeroView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    var bandFillColor: Int = Color.parseColor("#f4e1c2")
        set(value) {
            field = value
            invalidate()
        }

    var hatchColor: Int = Color.parseColor("#e89b3a")
        set(value) {
            field = value
            invalidate()
        }

    /** The page background the band's bottom-edge wash fades into. */
    var pageBackgroundColor: Int = Color.WHITE
        set(value) {
            field = value
            rebuildGradient()
            invalidate()
        }

    private val dpToPx = resources.displayMetrics.density
    private val hatchSpacingPx = 14f * dpToPx
    private val hatchLineWidthPx = 2f * dpToPx
    private val hatchAlpha = 140 // ~55% opacity

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val hatchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = hatchLineWidthPx
    }

    private val washPaint = Paint().apply {
        style = Paint.Style.FILL
    }

    private fun rebuildGradient() {
        // Before the first layout the height is zero and no shader is made; onSizeChanged builds
        // it once a size is known.
        if (height == 0) return
        val washTop = height * 0.5f
        // The mask clears only the alpha byte, so the gradient fades between the same RGB values
        // with no colour shift.
        val transparentPageBackground = pageBackgroundColor and 0x00FFFFFF
        washPaint.shader = LinearGradient(
            0f, washTop,
            0f, height.toFloat(),
            transparentPageBackground, pageBackgroundColor,
            Shader.TileMode.CLAMP,
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rebuildGradient()
    }

    override fun onDraw(canvas: Canvas) {
        // 1. Solid fill band
        fillPaint.color = bandFillColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)

        // 2. Diagonal hatch (clipped to the band)
        canvas.save()
        canvas.clipRect(0f, 0f, width.toFloat(), height.toFloat())
        hatchPaint.color = hatchColor
        // Alpha is applied after the colour because setting the colour also replaces the paint's
        // alpha.
        hatchPaint.alpha = hatchAlpha

        val step = hatchSpacingPx * kotlin.math.sqrt(2.0).toFloat() // horizontal step that gives hatchSpacingPx between 45° lines
        // Each line runs from (-offset, 0) down to (height - offset, height). Sweeping offset from
        // -width to height moves the line's top end from width to -height, which covers every 45°
        // line that crosses the band. With 14 dp spacing at density 2, the step is about 39.6 px.
        var offset = -width.toFloat()
        while (offset <= height.toFloat()) {
            canvas.drawLine(-offset, 0f, height - offset, height.toFloat(), hatchPaint)
            offset += step
        }
        canvas.restore()

        // 3. Wash — bottom half of the band fades into the page background
        canvas.drawRect(0f, height * 0.5f, width.toFloat(), height.toFloat(), washPaint)
    }
}

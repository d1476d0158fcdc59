/*
 * Shades the bottom of the view with translucent dark gray that fades upward. Each size change
 * rebuilds the gradient and puts it on the paint, so onDraw only has to fill the whole view.
 */
package com.seltemex.picturekeeperlibrary.utils.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.core.graphics.ColorUtils

class GradientView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var shader: LinearGradient? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs straight up from the bottom edge to 70% of the height. For h = 1000 it
        // spans y 1000 to 700, with alpha 51, then 25 (25.5 truncated), then 0. CLAMP leaves
        // everything above y 700 transparent.
        shader = LinearGradient(
            w * 0.5f,
            h * 1.0f,
            w * 0.5f,
            h * 0.7f,
            intArrayOf(
                ColorUtils.setAlphaComponent(Color.DKGRAY, (0.2f * 255).toInt()),
                ColorUtils.setAlphaComponent(Color.DKGRAY, (0.1f * 255).toInt()),
                ColorUtils.setAlphaComponent(Color.DKGRAY, (0.0f * 255).toInt())
            ),
            floatArrayOf(0.0f, 0.5f, 1.0f),
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}

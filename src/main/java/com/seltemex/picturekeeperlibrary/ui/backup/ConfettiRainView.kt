/*
 * Paints a fixed confetti scatter: a background fill over the whole view, then 36 small rounded
 * rectangles. Their positions, sizes, angles and colours come from a seeded pseudo-random sequence
 * that is computed once, at construction. Positions are stored as percentages and sizes in dp, so
 * onDraw only scales them by the current view size and screen density. The pattern therefore
 * stretches with the view but keeps the same arrangement.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.seltemex.picturekeeperlibrary.R

/**
 * Draws 36 confetti pieces onto a single Canvas over an off-white background,
 * at deterministic (seeded, not random) positions spread across the whole view.
 */
class ConfettiRainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val backgroundColor: Int = ContextCompat.getColor(context, R.color.pk_off_white)

    private val palette: IntArray = intArrayOf(
        ContextCompat.getColor(context, R.color.colorSecondary),
        Color.parseColor("#E5A437"),
        Color.parseColor("#E66344"),
        Color.parseColor("#8E72E0"),
        Color.parseColor("#48ABB6"),
    )

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private data class Piece(
        val xPercent: Float,
        val yPercent: Float,
        val widthDp: Float,
        val heightDp: Float,
        val rotationDeg: Float,
        val color: Int,
    )

    private val pieces: List<Piece> = run {
        // Each call to rand advances the seed and returns seed / 233280, which is always in [0,
        // 1). From seed 7 the first value is 114404 / 233280 ≈ 0.49, so the first piece sits about
        // 49% across.
        var seed = 7L
        fun rand(): Float {
            // Deterministic LCG so the layout is the same every time
            seed = (seed * 9301L + 49297L) % 233280L
            return seed / 233280f
        }

        buildList {
            repeat(36) {
                // The six rand calls run in this argument order for each piece, so reordering them
                // or adding a field shifts every later piece.
                add(
                    Piece(
                        xPercent = rand() * 100f,
                        yPercent = rand() * 100f,
                        widthDp = 4f + rand() * 5f,
                        heightDp = 8f + rand() * 8f,
                        rotationDeg = rand() * 360f,
                        color = palette[(rand() * palette.size).toInt().coerceIn(0, palette.size - 1)],
                    )
                )
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // A view that has not been measured yet has zero size, and nothing is drawn, not even the
        // background.
        if (viewWidth == 0f || viewHeight == 0f) return

        paint.style = Paint.Style.FILL
        paint.color = backgroundColor
        canvas.drawRect(0f, 0f, viewWidth, viewHeight, paint)

        val density = resources.displayMetrics.density

        pieces.forEach { piece ->
            val cx = piece.xPercent * viewWidth / 100f
            val cy = piece.yPercent * viewHeight / 100f
            val width = piece.widthDp * density
            val height = piece.heightDp * density

            // Translating and then rotating puts the rotation pivot at the piece's centre.
            // Restoring in finally keeps one piece's transform from carrying into the next.
            val saved = canvas.save()
            canvas.translate(cx, cy)
            try {
                canvas.rotate(piece.rotationDeg)
                paint.color = piece.color
                // The rect is centred on the origin, so a 6 dp by 12 dp piece at density 2 spans
                // -6..6 by -12..12 px.
                rect.set(-width / 2f, -height / 2f, width / 2f, height / 2f)
                canvas.drawRoundRect(rect, 1f * density, 1f * density, paint)
            } finally {
                canvas.restoreToCount(saved)
            }
        }
    }
}

package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption

/**
 * A block of text on the picture, wrapped at [wrapWidth] picture pixels and aligned within that
 * width. (x, y) is the centre of the block: the photo editor puts new text at the middle of the
 * picture, the card designer at its page positions. When the text, size or font changes, the
 * block grows or shrinks about that centre.
 *
 * @param size text size in picture pixels
 * @param color ARGB text colour
 */
class DoodleText(
    doodle: IDoodle,
    isLocked: Boolean,
    x: Int,
    y: Int,
    private val wrapWidth: Int,
    rotation: Float,
    text: String,
    size: Int,
    color: Int,
    alignment: Layout.Alignment,
    typefaceOption: TypefaceOption
) : DoodleSelectableItemBase(doodle, isLocked, rotation) {

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private lateinit var layout: StaticLayout

    var text: String = text
        set(value) {
            field = value
            relayout()
        }

    var textSize: Float = size.toFloat()
        set(value) {
            field = value
            relayout()
        }

    var textColor: Int = color
        set(value) {
            field = value
            paint.color = value
            doodle.refresh()
        }

    var textAlignment: Layout.Alignment = alignment
        set(value) {
            field = value
            relayout()
        }

    private var currentTypefaceOption = typefaceOption
    val typefaceOption: TypefaceOption
        get() = currentTypefaceOption

    init {
        paint.color = color
        buildLayout()
        computeBounds(bounds)
        location.set(x - bounds.width() / 2f, y - bounds.height() / 2f)
    }

    fun setTypefaceOption(typefaceOption: TypefaceOption) {
        currentTypefaceOption = typefaceOption
        relayout()
    }

    override fun computeBounds(rect: Rect) {
        rect.set(0, 0, wrapWidth, layout.height)
    }

    override fun drawContent(canvas: Canvas) {
        layout.draw(canvas)
    }

    private fun buildLayout() {
        paint.textSize = textSize
        paint.typeface = currentTypefaceOption.typeface
        layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, wrapWidth.coerceAtLeast(1))
            .setAlignment(textAlignment)
            .build()
    }

    /** Lays the text out again, keeping the centre of the block where it was. */
    private fun relayout() {
        val centreX = location.x + bounds.width() / 2f
        val centreY = location.y + bounds.height() / 2f
        buildLayout()
        computeBounds(bounds)
        location.set(centreX - bounds.width() / 2f, centreY - bounds.height() / 2f)
        doodle.refresh()
    }
}

package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle

/**
 * A photo placed on the picture, [width] picture pixels wide and as high as its bitmap's
 * proportions make it (square while it has no bitmap yet). (x, y) is its top-left corner, as for
 * setLocation.
 *
 * A locked photo is a greeting card template's placeholder: it starts with the placeholder art
 * and [isPlaceholderShowing] stays true until the user's photo replaces that bitmap.
 */
class DoodlePhoto(
    doodle: IDoodle,
    isLocked: Boolean,
    x: Int,
    y: Int,
    private val width: Int,
    rotation: Float,
    bitmap: Bitmap?
) : DoodleSelectableItemBase(doodle, isLocked, rotation) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    var isPlaceholderShowing = isLocked
        private set

    /** Setting a new bitmap keeps the width and the top-left corner; the height follows it. */
    var bitmap: Bitmap? = bitmap
        set(value) {
            field = value
            isPlaceholderShowing = false
            resetBounds()
        }

    init {
        computeBounds(bounds)
        location.set(x.toFloat(), y.toFloat())
    }

    override fun computeBounds(rect: Rect) {
        val picture = bitmap
        val height = if (picture == null || picture.width == 0) width
        else (width.toLong() * picture.height / picture.width).toInt()
        rect.set(0, 0, width, height)
    }

    override fun drawContent(canvas: Canvas) {
        val picture = bitmap ?: return
        canvas.drawBitmap(picture, null, RectF(bounds), paint)
    }
}

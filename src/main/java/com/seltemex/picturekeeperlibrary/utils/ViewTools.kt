package com.seltemex.picturekeeperlibrary.utils

import android.content.res.ColorStateList
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

/**
 * This point, given relative to [fromView]'s top-left corner, relative to [toView]'s instead.
 * Both views must be on the screen at the time.
 */
fun PointF.convertPoint(fromView: View, toView: View): PointF {
    val fromLocation = IntArray(2).also { fromView.getLocationOnScreen(it) }
    val toLocation = IntArray(2).also { toView.getLocationOnScreen(it) }
    return PointF(x + fromLocation[0] - toLocation[0], y + fromLocation[1] - toLocation[1])
}

/**
 * Whether the screen point ([x], [y]) falls on this view as it is shown. A view that is not shown
 * contains no point.
 */
fun View.containsPoint(x: Float, y: Float): Boolean {
    val shownArea = Rect()
    if (!getGlobalVisibleRect(shownArea)) return false
    val location = IntArray(2).also { getLocationOnScreen(it) }
    // The global rect is in window coordinates; move it to the screen's, as the point is.
    val windowLocation = IntArray(2).also { getLocationInWindow(it) }
    shownArea.offset(location[0] - windowLocation[0], location[1] - windowLocation[1])
    return shownArea.contains(x.toInt(), y.toInt())
}

/** Gives this view a fixed height in pixels, or WRAP_CONTENT / MATCH_PARENT. */
fun View.setHeight(height: Int) {
    val params = layoutParams ?: return
    params.height = height
    layoutParams = params
}

/** Puts [drawableId] at the start (left) of the text, keeping any other compound drawables. */
fun TextView.setLeftDrawable(@DrawableRes drawableId: Int) {
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        ContextCompat.getDrawable(context, drawableId), drawables[1], drawables[2], drawables[3]
    )
}

/** Tints the text's compound drawables, the ones set later included, with the colour [colorId]. */
fun TextView.setDrawableColor(@ColorRes colorId: Int) {
    TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, colorId)))
}

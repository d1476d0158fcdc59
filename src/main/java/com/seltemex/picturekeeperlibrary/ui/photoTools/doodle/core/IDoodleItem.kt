package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core

import android.graphics.Canvas

/**
 * One thing drawn over the picture: a brush stroke, a text or a photo. The doodle keeps its
 * items in drawing order, and undo takes them off the end.
 */
interface IDoodleItem {
    val doodle: IDoodle

    /**
     * True (the default) while the item is cut off at the picture's edges. The greeting card
     * turns it off while an item is dragged, so the user still sees what is being moved.
     */
    val needClipOutside: Boolean

    fun setNeedClipOutside(needClipOutside: Boolean)

    /** Draws the item on a canvas laid out in picture coordinates. */
    fun draw(canvas: Canvas)
}

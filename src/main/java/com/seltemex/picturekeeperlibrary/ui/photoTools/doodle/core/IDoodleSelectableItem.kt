package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect

/**
 * An item the user can select with a tap and then move, scale and rotate (text and photos;
 * brush strokes are not selectable). Its [bounds] are in its own coordinates, with (0, 0) at
 * [location]; it turns and scales about the centre of those bounds.
 */
interface IDoodleSelectableItem : IDoodleItem {
    /** Set by the gesture listener; a selected item shows a frame around it. */
    var isSelected: Boolean

    /**
     * A locked item (a greeting card's template placeholder) can be selected but not moved,
     * scaled or rotated.
     */
    val isLocked: Boolean

    /** True when only a double tap selects the item, so single taps pass through it. */
    val usesDoubleTapToSelect: Boolean

    /** False when a tap outside the selected item leaves it selected. */
    val deselectsOnTapOutside: Boolean

    /** Top-left corner of [bounds] in picture coordinates, before rotation and scale. */
    val location: PointF

    fun setLocation(x: Float, y: Float)

    /** Size factor applied about the centre; 1 is the item's own size. */
    var itemScale: Float

    /** Clockwise turn in degrees about the centre. */
    var itemRotation: Float

    /** The item's extent in its own coordinates: (0, 0, width, height). */
    val bounds: Rect

    /** Whether the picture point (x, y) falls on the item, allowing for its turn and scale. */
    fun contains(x: Float, y: Float): Boolean

    /** Draws the selection frame, in picture coordinates; the saved picture never has it. */
    fun drawSelection(canvas: Canvas)
}

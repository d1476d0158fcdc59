package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core

import android.graphics.Bitmap

/**
 * What a doodle item needs from the surface it is drawn on. Items live in the coordinates of
 * [bitmap] (one unit is one pixel of the picture), whatever zoom the view shows them at.
 */
interface IDoodle {
    /** The picture under the items; saving draws the items onto a copy of it. */
    val bitmap: Bitmap

    /**
     * Picture pixels per density-independent pixel when the picture just fits the view. Sizes
     * given in units (a brush of 5, a selection frame of 2) look the same on any picture size.
     */
    val unitSize: Float

    /** The user's zoom on top of the fitted size; 1 means the picture just fits the view. */
    val doodleScale: Float

    /** Redraws the surface after an item changed. */
    fun refresh()
}

package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.graphics.Bitmap
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle

/**
 * What the owner of a DoodleView hears. Both calls arrive on the main thread.
 */
interface IDoodleListener {
    /**
     * A save finished: [bitmap] is the picture with every item drawn on it, or null when there
     * was not enough memory for the copy.
     */
    fun onSaved(doodle: IDoodle?, bitmap: Bitmap?)

    /**
     * The view has its size, so it can show the picture and take items and gestures. Called once,
     * after the first layout.
     */
    fun onReady(doodle: IDoodle?)
}

package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

/**
 * What a one-finger drag on the DoodleView does.
 */
enum class DoodlePen {
    /** No drawing: drags move the selected item or pan the picture. */
    NONE,

    /** Drags draw strokes in the doodle's colour and size. */
    BRUSH
}

package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

/**
 * The form a brush stroke takes.
 */
enum class DoodleShape {
    /** Follows the finger freely, smoothed between touch points. */
    HAND_WRITE
}

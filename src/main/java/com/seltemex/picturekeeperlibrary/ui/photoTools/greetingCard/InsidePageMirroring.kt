package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

/**
 * How a print template's inside-left art is flipped to make the inside-right page's background,
 * so the two inside pages read as one spread: left to right (mirrored about the fold) or top to
 * bottom.
 */
enum class InsidePageMirroring {
    HORIZONTAL,
    VERTICAL
}

package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

/**
 * A spot on a template page that the user fills: a photo ([PhotoPlaceholder]) or a text
 * ([TextPlaceholder]). [isOnFrontPage] puts it on the front page, otherwise on the inside page.
 *
 * Sizes and positions are in half-page units: a page is 1000 by 1545 here and 2000 by 3090 in
 * the designer, which doubles every value. A photo's position is its top-left corner, a text's
 * the centre of its block; [rotation] is in degrees. A text's height follows its lines, so a text
 * placeholder passes 0.
 */
abstract class Placeholder(
    open val isOnFrontPage: Boolean,
    open val width: Int,
    open val height: Int,
    open val positionX: Int,
    open val positionY: Int,
    open val rotation: Float
)

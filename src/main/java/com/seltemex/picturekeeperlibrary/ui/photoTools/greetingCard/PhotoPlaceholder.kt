/*
 * Immutable record of a photo slot on a card: whether it is on the front page, plus its size,
 * position and rotation, passed to Placeholder with width and height ahead of the position.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

data class PhotoPlaceholder(
    override val isOnFrontPage: Boolean,

    override val positionX: Int,
    override val positionY: Int,

    override val width: Int,
    override val height: Int,
    override val rotation: Float
) : Placeholder(isOnFrontPage, width, height, positionX, positionY, rotation)

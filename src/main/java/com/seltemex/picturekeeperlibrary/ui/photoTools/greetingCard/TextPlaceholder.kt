/*
 * Describes a text box on a greeting card: its page, position, width and rotation, together with
 * the text, colour, size, alignment and typeface used to draw it.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.text.Layout

data class TextPlaceholder(
    override val isOnFrontPage: Boolean, override val positionX: Int, override val positionY: Int,
    override var width: Int, override val rotation: Float, val useRandomMessage: Boolean,
    val placeholderText: String, val textColor: Int, val textSize: Int, val textAlignment: Layout.Alignment,
    val typeface: TypefaceOption
) : Placeholder(isOnFrontPage, width, 0, positionX, positionY, rotation)

/*
 * A clickable span whose text takes the pressed colour while isPressed is true and the normal
 * colour otherwise; a touch handler must set the flag and redraw.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.text.TextPaint
import android.text.style.ClickableSpan

abstract class PressedClickableSpan(
    private val normalTextColor: Int,
    private val pressedTextColor: Int,
    private val underline: Boolean
) : ClickableSpan() {

    var isPressed: Boolean = false

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = if (isPressed) pressedTextColor else normalTextColor
        ds.isUnderlineText = underline
    }
}

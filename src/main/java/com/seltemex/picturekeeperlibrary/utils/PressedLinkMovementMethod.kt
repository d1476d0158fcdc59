/*
 * Tracks which PressedClickableSpan a finger is on, so that span draws in its pressed colour. On
 * down, the span under the touch is marked pressed and selected. Moving off it, lifting or
 * cancelling clears the mark and the selection. Other events, and a down that hits no span, then
 * go on to LinkMovementMethod, which runs the click. Callers share one instance, so a single field
 * holds the pressed span for every widget that uses it.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

class PressedLinkMovementMethod private constructor(): LinkMovementMethod() {

    companion object {
        /**
         * The private constructor and the lazy holder mean callers can only get this one shared
         * instance.
         */
        val pressedLinkMovementMethodInstance: PressedLinkMovementMethod by lazy { PressedLinkMovementMethod() }
    }

    private var pressedSpan: PressedClickableSpan? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val touchedSpan = getPressedSpan(widget, buffer, event)
                pressedSpan = touchedSpan
                if (touchedSpan != null) {
                    touchedSpan.isPressed = true
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(touchedSpan),
                        buffer.getSpanEnd(touchedSpan)
                    )
                    widget.invalidate()
                    // Returning without calling super means LinkMovementMethod does not also
                    // handle this down event.
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val currentSpan = getPressedSpan(widget, buffer, event)
                // Only leaving the span clears it. Moving back onto it does not press it again
                // until a new down event.
                if (pressedSpan != null && currentSpan != pressedSpan) {
                    pressedSpan?.isPressed = false
                    pressedSpan = null
                    Selection.removeSelection(buffer)
                    widget.invalidate()
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                pressedSpan?.let {
                    it.isPressed = false
                    widget.invalidate()
                }
                pressedSpan = null
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    private fun getPressedSpan(widget: TextView, buffer: Spannable, event: MotionEvent): PressedClickableSpan? {
        val x = event.x.toInt()
        val y = event.y.toInt()

        val textX = x - widget.totalPaddingLeft + widget.scrollX
        val textY = y - widget.totalPaddingTop + widget.scrollY

        val layout: Layout = widget.layout ?: return null
        val line = layout.getLineForVertical(textY)
        val offset = layout.getOffsetForHorizontal(line, textX.toFloat())

        val spans = buffer.getSpans(offset, offset, PressedClickableSpan::class.java)
        return spans.firstOrNull()
    }
}

/*
 * Small working replacement for the xtooltip library (not served): only the members the app
 * calls. A tooltip is a PopupWindow holding a text, shown above or below its anchor; it closes on
 * a touch anywhere (consuming it) or by itself after its show duration.
 */
package it.sephiroth.android.library.xtooltip

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity as AndroidGravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

enum class ClosePolicy {
    TOUCH_ANYWHERE_CONSUME
}

class Tooltip private constructor(
    private val context: Context,
    private val text: CharSequence,
    private val styleId: Int,
    private val showDuration: Long
) {

    enum class Gravity { TOP, BOTTOM }

    var isShowing = false
        private set

    private var popupWindow: PopupWindow? = null

    /**
     * fitToScreen is ignored in this stub.
     */
    fun show(parent: View, gravity: Gravity, fitToScreen: Boolean) {
        val textView = TextView(context, null, 0, styleId).apply {
            text = this@Tooltip.text
            setPadding(32, 24, 32, 24)
            setBackgroundColor(0xEE263238.toInt())
            setTextColor(0xFFFFFFFF.toInt())
        }
        val popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.setBackgroundDrawable(ColorDrawable(0))
        popup.isOutsideTouchable = true
        popup.setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_OUTSIDE) dismiss()
            true
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val yOffset = if (gravity == Gravity.TOP) -(parent.height + textView.measuredHeight) else 0
        popup.showAsDropDown(parent, 0, yOffset, AndroidGravity.CENTER_HORIZONTAL)
        popupWindow = popup
        isShowing = true
        if (showDuration > 0) parent.postDelayed({ dismiss() }, showDuration)
    }

    fun dismiss() {
        popupWindow?.dismiss()
        popupWindow = null
        isShowing = false
    }

    class Builder(private val context: Context) {
        private var text: CharSequence = ""
        private var styleId = 0
        private var showDuration = 0L

        /**
         * Unlike the library, which places the tooltip at this anchor, this stub ignores it and
         * positions against the view passed to show.
         */
        fun anchor(view: View) = apply { }
        fun text(text: CharSequence) = apply { this.text = text }
        /**
         * The policy is ignored here: any touch closes the tooltip and is consumed, unlike the
         * library, which applies the given policy.
         */
        fun closePolicy(policy: ClosePolicy) = apply { }
        fun styleId(styleId: Int) = apply { this.styleId = styleId }
        fun showDuration(duration: Long) = apply { showDuration = duration }
        fun create() = Tooltip(context, text, styleId, showDuration)
    }
}

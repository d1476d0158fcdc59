package com.seltemex.picturekeeperlibrary.utils

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.seltemex.picturekeeperlibrary.R

/*
 * Spans on parts of a text, found by exact substring. Each helper starts from the view's current
 * text as a SpannableString, which keeps spans set earlier, so helpers can be applied one after the
 * other to the same view.
 */

/**
 * Start indexes of [part] in [text]: every occurrence, or only the first. Empty when [part] is
 * empty or absent, so a caller's changed wording leaves the text plain instead of throwing.
 */
private fun findOccurrences(text: CharSequence, part: String, all: Boolean): List<Int> {
    if (part.isEmpty()) return emptyList()
    val result = mutableListOf<Int>()
    var index = text.indexOf(part)
    while (index >= 0) {
        result.add(index)
        if (!all) break
        index = text.indexOf(part, index + part.length)
    }
    return result
}

/**
 * A span for a CSS-like font weight (400 regular, 500 medium, 600 semi-bold, 700 bold). Weights
 * exist as typefaces from API 28; before that only bold can be shown, so 600 and above are bold
 * and lighter weights are left as they are (null).
 */
private fun fontWeightSpan(textView: TextView, weight: Int, italic: Boolean): Any? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return TypefaceSpan(Typeface.create(textView.typeface ?: Typeface.DEFAULT, weight, italic))
    }
    return when {
        weight >= 600 && italic -> StyleSpan(Typeface.BOLD_ITALIC)
        weight >= 600 -> StyleSpan(Typeface.BOLD)
        else -> null
    }
}

/**
 * [fullText] with every occurrence of [boldPart] in bold, e.g. a folder path inside a message.
 */
fun fetchBoldString(fullText: String, boldPart: String): CharSequence {
    val spannable = SpannableString(fullText)
    findOccurrences(fullText, boldPart, all = true).forEach { start ->
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + boldPart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}

/**
 * Makes every occurrence of each of [wordsToBold] in the view's text bold.
 */
fun setTextBold(textView: TextView, wordsToBold: List<String>) {
    val spannable = SpannableString(textView.text)
    wordsToBold.forEach { word ->
        findOccurrences(spannable, word, all = true).forEach { start ->
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    textView.text = spannable
}

/**
 * Makes every occurrence of [substring] in the view's text bold, italic and of colour [color] (a
 * colour resource), e.g. a feature name inside its description.
 */
fun setTextBoldAndItalic(textView: TextView, substring: String, @ColorRes color: Int) {
    val spannable = SpannableString(textView.text)
    val colorInt = ContextCompat.getColor(textView.context, color)
    findOccurrences(spannable, substring, all = true).forEach { start ->
        val end = start + substring.length
        spannable.setSpan(StyleSpan(Typeface.BOLD_ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(colorInt), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    textView.text = spannable
}

/**
 * Styles parts of the view's text, one TextViewStyle per part: the first occurrence of its text, or
 * each one when applyToAllOccurrences is set. color and strikethroughColor are colour resources.
 * Android draws a strike line in the colour of the text it crosses, so strikethroughColor colours
 * the struck text when no color is given.
 */
fun TextView.applyStyles(styles: List<TextViewStyle>) {
    val spannable = SpannableString(text)
    styles.forEach { style ->
        findOccurrences(spannable, style.text, style.applyToAllOccurrences).forEach { start ->
            val end = start + style.text.length
            val spans = mutableListOf<Any>()
            // A weight span carries the italic itself; without one, italic needs its own span.
            val weightSpan = style.fontWeight?.let { fontWeightSpan(this, it, style.isItalic) }
            if (weightSpan != null) spans.add(weightSpan)
            else if (style.isItalic) spans.add(StyleSpan(Typeface.ITALIC))
            if (style.isUnderlined) spans.add(UnderlineSpan())
            if (style.isStrikethrough) spans.add(StrikethroughSpan())
            (style.color ?: style.strikethroughColor?.takeIf { style.isStrikethrough })?.let { colorRes ->
                spans.add(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)))
            }
            spans.forEach { spannable.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
    }
    text = spannable
}

/**
 * Colours the name in every "KeepSafe" of the view's text the way the KeepSafe title shows it:
 * "Keep" in KeepSafe red and "Safe" in KeepSafe black, both semi-bold.
 */
fun TextView.applyKeepSafeStyling() {
    val spannable = SpannableString(text)
    val keepColor = ContextCompat.getColor(context, R.color.colorKeepSafeRed)
    val safeColor = ContextCompat.getColor(context, R.color.colorKeepSafeBlack)
    findOccurrences(spannable, "KeepSafe", all = true).forEach { start ->
        val middle = start + "Keep".length
        val end = start + "KeepSafe".length
        spannable.setSpan(ForegroundColorSpan(keepColor), start, middle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(safeColor), middle, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        fontWeightSpan(this, 600, false)?.let {
            spannable.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    text = spannable
}

/**
 * Makes the first occurrence of [substring] in the view's text a link that runs [onClick]. The link
 * takes the view's link colour and shows a lighter shade while pressed (PressedClickableSpan with
 * the shared PressedLinkMovementMethod); [fontWeight] and [underline] style it further. Taps that
 * come within [clickDebounceTimeMs] of the last accepted tap are ignored, so a double tap does not
 * run the action twice. The text is left as it is when [substring] is not in it.
 */
fun TextView.setSubstringAsClickableLink(
    substring: String,
    fontWeight: Int? = null,
    underline: Boolean = false,
    clickDebounceTimeMs: Long = 0,
    onClick: () -> Unit
) {
    val spannable = SpannableString(text)
    val start = findOccurrences(spannable, substring, all = false).firstOrNull() ?: return
    val end = start + substring.length

    val normalColor = linkTextColors?.defaultColor ?: currentTextColor
    val pressedColor = ColorUtils.setAlphaComponent(normalColor, Color.alpha(normalColor) / 2)
    var lastClickTime = 0L

    val clickableSpan = object : PressedClickableSpan(normalColor, pressedColor, underline) {
        override fun onClick(widget: View) {
            val now = SystemClock.elapsedRealtime()
            if (clickDebounceTimeMs > 0 && lastClickTime != 0L && now - lastClickTime < clickDebounceTimeMs) {
                return
            }
            lastClickTime = now
            onClick()
        }
    }
    spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    fontWeight?.let { weight ->
        fontWeightSpan(this, weight, false)?.let {
            spannable.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    text = spannable
    movementMethod = PressedLinkMovementMethod.pressedLinkMovementMethodInstance
    // The movement method selects the pressed link; the pressed colour already shows the press, so
    // the selection highlight is hidden.
    highlightColor = Color.TRANSPARENT
}

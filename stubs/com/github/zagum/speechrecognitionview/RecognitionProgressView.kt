/*
 * Small working replacement for the SpeechRecognitionView library's RecognitionProgressView (the
 * library is not served): only the members the app calls. It is a row of five rounded bars that
 * listens to a SpeechRecognizer on behalf of the app: every recognizer event is passed on to the
 * listener given with setRecognitionListener, and while playing the bars grow with the loudness the
 * recognizer reports (onRmsChanged). Stopped, the bars rest at their smallest height.
 */
package com.github.zagum.speechrecognitionview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.view.View

class RecognitionProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), RecognitionListener {

    private var recognitionListener: RecognitionListener? = null
    private var colors = IntArray(BAR_COUNT) { Color.GRAY }
    private var barMaxHeightsInDp = intArrayOf(DEFAULT_BAR_MAX_HEIGHT_DP)
    private var isPlaying = false

    /** The loudness of the latest onRmsChanged as 0..1; recognizers report about -2..10 dB. */
    private var level = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = context.resources.displayMetrics.density

    /** Makes this view the recognizer's listener; its events reach setRecognitionListener's. */
    fun setSpeechRecognizer(recognizer: SpeechRecognizer) {
        recognizer.setRecognitionListener(this)
    }

    fun setRecognitionListener(listener: RecognitionListener) {
        recognitionListener = listener
    }

    /** One colour per bar, left to right; with fewer colours than bars they repeat. */
    fun setColors(colors: IntArray) {
        if (colors.isNotEmpty()) this.colors = colors
        invalidate()
    }

    /** The tallest each bar may grow, in dp, left to right; with fewer heights they repeat. */
    fun setBarMaxHeightsInDp(heights: IntArray) {
        if (heights.isNotEmpty()) barMaxHeightsInDp = heights
        invalidate()
    }

    fun play() {
        isPlaying = true
        invalidate()
    }

    fun stop() {
        isPlaying = false
        level = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = BAR_WIDTH_DP * density
        val spacing = BAR_SPACING_DP * density
        val minHeight = barWidth
        val totalWidth = BAR_COUNT * barWidth + (BAR_COUNT - 1) * spacing
        var left = (width - totalWidth) / 2f
        val centerY = height / 2f
        for (bar in 0 until BAR_COUNT) {
            // A bar never outgrows the view, whatever height it was given.
            val maxHeight = (barMaxHeightsInDp[bar % barMaxHeightsInDp.size] * density)
                .coerceAtMost(height.toFloat())
                .coerceAtLeast(minHeight)
            // Playing without sound yet shows the bars at a third of their range, so the user sees
            // that listening has started.
            val shownLevel = if (isPlaying) maxOf(level, IDLE_LEVEL) else 0f
            val barHeight = minHeight + (maxHeight - minHeight) * shownLevel
            paint.color = colors[bar % colors.size]
            canvas.drawRoundRect(
                left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2,
                barWidth / 2, barWidth / 2, paint
            )
            left += barWidth + spacing
        }
    }

    // RecognitionListener: each event is passed on; loudness also moves the bars.

    override fun onReadyForSpeech(params: Bundle?) {
        recognitionListener?.onReadyForSpeech(params)
    }

    override fun onBeginningOfSpeech() {
        recognitionListener?.onBeginningOfSpeech()
    }

    override fun onRmsChanged(rmsdB: Float) {
        level = ((rmsdB - MIN_RMS_DB) / (MAX_RMS_DB - MIN_RMS_DB)).coerceIn(0f, 1f)
        if (isPlaying) postInvalidateOnAnimation()
        recognitionListener?.onRmsChanged(rmsdB)
    }

    override fun onBufferReceived(buffer: ByteArray?) {
        recognitionListener?.onBufferReceived(buffer)
    }

    override fun onEndOfSpeech() {
        recognitionListener?.onEndOfSpeech()
    }

    override fun onError(error: Int) {
        recognitionListener?.onError(error)
    }

    override fun onResults(results: Bundle?) {
        recognitionListener?.onResults(results)
    }

    override fun onPartialResults(partialResults: Bundle?) {
        recognitionListener?.onPartialResults(partialResults)
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        recognitionListener?.onEvent(eventType, params)
    }

    private companion object {
        const val BAR_COUNT = 5
        const val BAR_WIDTH_DP = 6f
        const val BAR_SPACING_DP = 5f
        const val DEFAULT_BAR_MAX_HEIGHT_DP = 48
        const val IDLE_LEVEL = 0.33f
        const val MIN_RMS_DB = -2f
        const val MAX_RMS_DB = 10f
    }
}

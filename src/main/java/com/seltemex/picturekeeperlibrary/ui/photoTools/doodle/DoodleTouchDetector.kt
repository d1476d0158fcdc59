package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import kotlin.math.atan2

/**
 * Turns a DoodleView's raw touches into the calls of a [DoodleOnTouchGestureListener]: taps and
 * double taps, one-finger drags framed by onScrollBegin and onScrollEnd, two-finger pinches
 * (scale) and the turn of the line between two fingers (rotate).
 *
 * A second finger ends any one-finger drag, and the rest of that gesture is only pinch and turn,
 * so a stroke never jumps between fingers.
 */
class DoodleTouchDetector(context: Context, val listener: DoodleOnTouchGestureListener) {

    private var isScrolling = false
    /** True from the moment a second finger lands until every finger is up. */
    private var isMultiTouch = false
    /** Angle of the line between the first two fingers at the last move, in degrees. */
    private var lastFingerAngle: Float? = null

    private val scaleGestureDetector = ScaleGestureDetector(context, listener).apply {
        // A double tap and drag would otherwise zoom, which fights with double tap to select.
        isQuickScaleEnabled = false
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = listener.onDown(e)

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = listener.onSingleTapConfirmed(e)

        override fun onDoubleTap(e: MotionEvent): Boolean = listener.onDoubleTap(e)

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (isMultiTouch || e2.pointerCount > 1) return false
            if (!isScrolling) {
                isScrolling = true
                // The drag starts where the finger went down, not where it passed the touch slop.
                listener.onScrollBegin(e1 ?: e2)
            }
            return listener.onScroll(e1, e2, distanceX, distanceY)
        }
    })

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isMultiTouch = false
                lastFingerAngle = null
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                isMultiTouch = true
                endScroll(event)
                lastFingerAngle = fingerAngle(event)
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2) {
                val angle = fingerAngle(event)
                lastFingerAngle?.let { last ->
                    var turn = angle - last
                    // Crossing the ±180° line is a small turn, not nearly a full one.
                    if (turn > 180f) turn -= 360f
                    if (turn < -180f) turn += 360f
                    listener.onRotate(turn)
                }
                lastFingerAngle = angle
            }
            MotionEvent.ACTION_POINTER_UP -> lastFingerAngle = null
        }

        scaleGestureDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)

        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            endScroll(event)
            listener.onUpOrCancel(event)
        }
        return true
    }

    private fun endScroll(event: MotionEvent) {
        if (!isScrolling) return
        isScrolling = false
        listener.onScrollEnd(event)
    }

    private fun fingerAngle(event: MotionEvent): Float =
        Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()
}

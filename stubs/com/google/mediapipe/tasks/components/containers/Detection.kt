/*
 * Stand-in for MediaPipe's Detection (MediaPipe tasks-vision is not served here): one object the
 * ObjectDetector stand-in found, with its bounding box in the pixels of the detected image.
 */
package com.google.mediapipe.tasks.components.containers

import android.graphics.RectF

class Detection internal constructor(private val boundingBox: RectF) {
    fun boundingBox(): RectF = boundingBox
}

/*
 * Stand-in for MediaPipe's BitmapImageBuilder (MediaPipe tasks-vision is not served here): wraps a
 * bitmap as an MPImage for the ObjectDetector stand-in.
 */
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap)
}

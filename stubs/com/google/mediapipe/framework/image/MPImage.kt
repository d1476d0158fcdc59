/*
 * Stand-in for MediaPipe's image container (MediaPipe tasks-vision is not served here): only what
 * the document scanner calls. It holds the bitmap the ObjectDetector stand-in reads.
 */
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class MPImage internal constructor(internal val bitmap: Bitmap)

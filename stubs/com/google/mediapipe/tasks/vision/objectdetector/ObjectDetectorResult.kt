/*
 * Stand-in for MediaPipe's ObjectDetectorResult (MediaPipe tasks-vision is not served here): the
 * detections of one image.
 */
package com.google.mediapipe.tasks.vision.objectdetector

import com.google.mediapipe.tasks.components.containers.Detection

class ObjectDetectorResult internal constructor(private val detections: List<Detection>) {
    fun detections(): List<Detection> = detections
}

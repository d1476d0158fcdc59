/*
 * Stand-in for MediaPipe's RunningMode (MediaPipe tasks-vision is not served here). The scanner
 * detects on single images.
 */
package com.google.mediapipe.tasks.vision.core

enum class RunningMode {
    IMAGE
}

/*
 * Stand-in for MediaPipe's Delegate (MediaPipe tasks-vision is not served here). The detector
 * stand-in always runs on the CPU.
 */
package com.google.mediapipe.tasks.core

enum class Delegate {
    CPU
}

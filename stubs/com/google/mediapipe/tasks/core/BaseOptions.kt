/*
 * Stand-in for MediaPipe's BaseOptions (MediaPipe tasks-vision is not served here): the builder
 * the scanner calls. The ObjectDetector stand-in loads no model, so the model path is only kept.
 */
package com.google.mediapipe.tasks.core

class BaseOptions private constructor(
    val modelAssetPath: String?,
    val delegate: Delegate
) {
    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }

    class Builder {
        private var modelAssetPath: String? = null
        private var delegate = Delegate.CPU

        fun setModelAssetPath(modelAssetPath: String): Builder = apply { this.modelAssetPath = modelAssetPath }

        fun setDelegate(delegate: Delegate): Builder = apply { this.delegate = delegate }

        fun build(): BaseOptions = BaseOptions(modelAssetPath, delegate)
    }
}

/*
 * Small working replacement for the uCrop library's UCrop (only an old uCrop is served here, whose
 * members differ from the ones the app calls): only the members the app calls. UCrop.of(source,
 * destination) builds the request, withAspectRatio / withOptions / withMaxResultSize add to it, and
 * start launches UCropActivity (the stand-in's crop screen) through the caller's launcher. That
 * screen writes the cropped JPEG to the destination Uri and returns RESULT_OK with the destination
 * in its result Intent, which getOutput reads back.
 */
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher

class UCrop private constructor(source: Uri, destination: Uri) {

    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    /** The crop frame keeps the ratio x:y (for example the width and height of a card's photo). */
    fun withAspectRatio(x: Float, y: Float): UCrop {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
        return this
    }

    /** The result is scaled down, keeping its ratio, to fit within width x height. */
    fun withMaxResultSize(width: Int, height: Int): UCrop {
        extras.putInt(EXTRA_MAX_SIZE_X, width)
        extras.putInt(EXTRA_MAX_SIZE_Y, height)
        return this
    }

    fun withOptions(options: Options): UCrop {
        extras.putBoolean(EXTRA_FREE_STYLE_CROP, options.isFreeStyleCropEnabled)
        extras.putInt(EXTRA_STATUS_BAR_COLOR, options.statusBarColor)
        return this
    }

    /** Opens the crop screen; its result reaches [launcher]'s callback. */
    fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(activity, UCropActivity::class.java).putExtras(extras))
    }

    /** How the crop screen looks and behaves. */
    class Options {
        /**
         * True lets the user resize the frame freely; false keeps the asked ratio. The stand-in's
         * screen always keeps the asked ratio, so its result is one a free frame could also give.
         */
        var isFreeStyleCropEnabled: Boolean = false

        /** Colour of the status bar over the crop screen (0 keeps the theme's). */
        var statusBarColor: Int = 0
    }

    companion object {
        internal const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        internal const val EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth"
        internal const val EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight"
        internal const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        internal const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        internal const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"
        internal const val EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX"
        internal const val EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY"
        internal const val EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop"
        internal const val EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor"

        /** The crop screen's result code when the picture could not be read or written. */
        internal const val RESULT_ERROR = 96

        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        /** The Uri of the cropped picture in a RESULT_OK result Intent, or null. */
        fun getOutput(intent: Intent): Uri? {
            @Suppress("DEPRECATION")
            return intent.getParcelableExtra(EXTRA_OUTPUT_URI)
        }
    }
}

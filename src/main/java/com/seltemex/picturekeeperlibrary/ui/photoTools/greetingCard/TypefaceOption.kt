package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.graphics.Typeface
import com.seltemex.picturekeeperlibrary.ui.App

/**
 * The fonts a text on a photo or a greeting card can take, in the order the font picker lists
 * them. [fontName] is the label the picker and the card designer show; [typeface] is null only
 * when a bundled font file can't be read, and a null typeface draws in the default font.
 */
enum class TypefaceOption(val fontName: String) {
    DEFAULT("Default"),
    LATO("Lato"),
    SERIF("Serif"),
    MONOSPACE("Monospace"),
    CURSIVE("Cursive");

    val typeface: Typeface?
        get() = when (this) {
            DEFAULT -> Typeface.DEFAULT
            LATO -> lato
            SERIF -> Typeface.SERIF
            MONOSPACE -> Typeface.MONOSPACE
            CURSIVE -> Typeface.create("cursive", Typeface.NORMAL)
        }

    private companion object {
        /** Lato ships in the app's assets (with its licence, fonts/Lato-OFL.txt); read once. */
        val lato: Typeface? by lazy {
            runCatching { Typeface.createFromAsset(App.appContext.assets, "fonts/Lato-Regular.ttf") }.getOrNull()
        }
    }
}

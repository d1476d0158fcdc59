package com.seltemex.picturekeeperlibrary.utils

/**
 * Style for a text fragment. Nullable fields default to null. fontWeight is a numeric weight
 * (400 regular, 600 semi-bold), and color is a colour resource id (R.color.*), as every caller
 * passes one.
 */
data class TextViewStyle(
    val text: String,
    val fontWeight: Int? = null,
    val isItalic: Boolean = false,
    val isUnderlined: Boolean = false,
    val isStrikethrough: Boolean = false,
    val strikethroughColor: Int? = null,
    val color: Int? = null,
    val applyToAllOccurrences: Boolean = false,
)

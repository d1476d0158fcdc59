package com.seltemex.picturekeeperlibrary.utils

/**
 * Style for a text fragment. Nullable fields default to null.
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

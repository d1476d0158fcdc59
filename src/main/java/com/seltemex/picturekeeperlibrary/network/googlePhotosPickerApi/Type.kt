package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

/**
 * The kind of a picked media item, by the names the Picker API sends.
 */
enum class Type {
    TYPE_UNSPECIFIED,
    PHOTO,
    VIDEO,
}

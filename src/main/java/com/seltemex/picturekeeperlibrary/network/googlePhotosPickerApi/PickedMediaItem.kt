package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

/**
 * One item the user picked, as getMediaItems lists it. Only the fields the app reads are kept;
 * the rest of the service's answer is skipped while parsing.
 */
data class PickedMediaItem(
    val id: String,
    /** RFC 3339 time the photo or video was taken. */
    val createTime: String?,
    val type: Type,
    val mediaFile: MediaFile,
)

/**
 * The file of a picked item. [baseUrl] is not a download link by itself: "=d" (or "=dv" for a
 * video) is appended for the file, "=wW-hH" for a thumbnail, and the request needs the access
 * token.
 */
data class MediaFile(
    val baseUrl: String,
    val mimeType: String?,
    val filename: String,
    val mediaFileMetadata: MediaFileMetadata,
)

/**
 * The metadata of a picked file; a video's tells whether it is processed yet.
 */
data class MediaFileMetadata(
    val videoMetadata: VideoMetadata?,
)

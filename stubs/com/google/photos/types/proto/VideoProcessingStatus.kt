/*
 * Stands in for com.google.photos.types.proto.VideoProcessingStatus, the enum of the Google
 * Photos Library client's proto types, which no package served here provides. The app reads it
 * from the Photos Picker API's JSON ("videoMetadata": {"processingStatus": "READY"}), which Moshi
 * maps by constant name, so the constants are the names that API sends.
 */
package com.google.photos.types.proto

enum class VideoProcessingStatus {
    /** The status is not known. */
    UNSPECIFIED,

    /** The video is still being processed; its file can't be downloaded yet. */
    PROCESSING,

    /** The video is processed and its file can be downloaded. */
    READY,

    /** Processing failed; the video can't be downloaded. */
    FAILED,
}

/*
 * Holds an optional frame rate and a required processing status, marked for Moshi adapter
 * generation.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.google.photos.types.proto.VideoProcessingStatus
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoMetadata(
    val fps: Double?,
    val processingStatus: VideoProcessingStatus
)

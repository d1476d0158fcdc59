/*
 * A page of picked media items and the next page's token.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetMediaItemsResponse(
    val mediaItems: List<PickedMediaItem>,
    val nextPageToken: String?,
)

/*
 * Holds the items list, the hasNextPage flag and the total, each nullable so that missing keys
 * stay null.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FetchExistingAssetsResponse(
    val items: List<ImmichUploadedAssetItem>?,
    val hasNextPage: Boolean?,
    val total: Int?
)

/*
 * Holds the array found under the JSON key assets, as items.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImmichDownloadableAssetsList(
    val assets: List<ImmichDownloadableAssetItem>
)

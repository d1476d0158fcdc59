/*
 * Maps one asset JSON object onto Kotlin names: id, deviceAssetId, originalFileName and
 * fileSizeInByte become the four properties below.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImmichDownloadableAssetItem(
    @Json(name = "id") val immichAssetTableId: String,
    @Json(name = "deviceAssetId") val immichDeviceAssetId: String,
    @Json(name = "originalFileName") val fileName: String,
    @Json(name = "fileSizeInByte") val fileSize: Long
)

/*
 * Moshi maps the JSON for one uploaded asset onto these renamed properties.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.Json

data class ImmichUploadedAssetItem(
    @Json(name = "id")
    val immichAssetTableId: String,

    @Json(name = "deviceAssetId")
    val immichDeviceAssetId: String,

    @Json(name = "deviceFilePath")
    val immichDeviceFilePath: String?,

    @Json(name = "checksum")
    val immichChecksum: String,

    @Json(name = "deviceId")
    val immichDeviceId: String,

    val isOriginalQuality: Boolean
)

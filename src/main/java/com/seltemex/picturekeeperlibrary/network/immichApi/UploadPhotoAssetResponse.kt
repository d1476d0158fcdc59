/*
 * Carries the upload reply; the JSON keys id and checksum are read into immichAssetTableId and
 * immichChecksum.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadPhotoAssetResponse(
   @Json(name = "id")
   val immichAssetTableId: String?,
   @Json(name = "checksum")
   val immichChecksum: String?,
   val status: String?
)

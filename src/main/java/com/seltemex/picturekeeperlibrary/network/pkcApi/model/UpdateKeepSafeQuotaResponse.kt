/*
 * Holds the server reply to a quota update; every field is nullable, so any may come back null.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateKeepSafeQuotaResponse(
    val status: String?,
    val message: String?,
    val quotaSizeInBytes: Long?,
    val quotaUsageInBytes: Long?
)

/*
 * Data model for a JSON response of four nullable strings; partnerCode and productIdentifier are
 * read from snake_case keys, and Moshi generates its adapter.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplyRedemptionCodeResponse(
    val status: String?,
    val message: String?,
    @Json(name = "partner_code") val partnerCode: String?,
    @Json(name = "product_identifier") val productIdentifier: String?
)

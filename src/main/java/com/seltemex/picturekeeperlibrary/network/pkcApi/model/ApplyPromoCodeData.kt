/*
 * Promo code payload whose optional token is serialized under the JSON key signed_user_token.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplyPromoCodeData(

    val promo: String,
    @Json(name = "signed_user_token") val signedUserToken: String? = null,
)

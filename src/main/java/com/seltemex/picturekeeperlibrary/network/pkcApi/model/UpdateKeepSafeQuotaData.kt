/*
 * Carries the single subscription flag, sent under the JSON key is_subscribed.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateKeepSafeQuotaData(
    @Json(name = "is_subscribed")
    val isSubscribed: Boolean
)

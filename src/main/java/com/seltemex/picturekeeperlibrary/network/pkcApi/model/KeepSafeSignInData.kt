package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model that represents PKC keepsafe data.
 */
@JsonClass(generateAdapter = true)
data class KeepSafeSignInData(
    @Json(name = "restore_purchases") val userRequestedRestorePurchases: Boolean? = null
)

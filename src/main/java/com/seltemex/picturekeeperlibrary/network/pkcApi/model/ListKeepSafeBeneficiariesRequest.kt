package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs
import com.squareup.moshi.JsonClass

/**
 * Request for the list of KeepSafe beneficiaries.
 */
@JsonClass(generateAdapter = true)
data class ListKeepSafeBeneficiariesRequest (
    val action: String = "listKeepSafeBeneficiaries",
    val platform: String = "Android",
    val token: String = prefs.userToken
)

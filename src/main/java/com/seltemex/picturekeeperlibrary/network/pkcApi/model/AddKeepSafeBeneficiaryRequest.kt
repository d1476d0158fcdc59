/*
 * Add-beneficiary request envelope whose action, platform and token fall back to fixed strings and
 * the stored user token when omitted.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddKeepSafeBeneficiaryRequest(

    val action: String = "addKeepSafeBeneficiary",
    val platform: String = "Android",
    val token: String = prefs.userToken,
    val data: AddKeepSafeBeneficiaryData,
)

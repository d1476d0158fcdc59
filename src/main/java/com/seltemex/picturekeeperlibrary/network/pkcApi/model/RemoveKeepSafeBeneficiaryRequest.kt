/*
 * Wraps a beneficiary id into a removeKeepSafeBeneficiary request whose token defaults to
 * prefs.userToken, read whenever the token is not passed in.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoveKeepSafeBeneficiaryRequest(
    val action: String = "removeKeepSafeBeneficiary",
    val platform: String = "Android",
    val token: String = prefs.userToken,
    val data: RemoveKeepSafeBeneficiaryData
)

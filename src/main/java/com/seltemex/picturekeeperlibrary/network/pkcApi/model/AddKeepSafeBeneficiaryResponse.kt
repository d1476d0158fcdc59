/*
 * Reply to adding a beneficiary, with status, message, code and beneficiary all nullable.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddKeepSafeBeneficiaryResponse(

    val status: String?,

    val message: String?,

    val code: Int?,

    val beneficiary: Beneficiary?,
)

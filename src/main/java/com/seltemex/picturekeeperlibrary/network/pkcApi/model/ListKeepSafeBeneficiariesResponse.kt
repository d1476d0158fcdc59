package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

/**
 * Response with the list of KeepSafe beneficiaries.
 */
@JsonClass(generateAdapter = true)
data class ListKeepSafeBeneficiariesResponse(
	val status: String?,
	val message: String?,
	val code: Int?,
	val beneficiaries: List<Beneficiary>?
)

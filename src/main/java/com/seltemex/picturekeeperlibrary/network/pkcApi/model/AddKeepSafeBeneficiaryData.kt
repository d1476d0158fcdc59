/*
 * Holds the single phone number carried as the payload of an add-beneficiary request.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddKeepSafeBeneficiaryData(

    val phone: String,
)

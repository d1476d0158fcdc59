/*
 * Holds one beneficiary record in which only the numeric id is required and every other field may
 * be null.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Beneficiary(
    val id: Int,
    val phone: String?,
    val status: String?,
    val sent_at: String?,
    val completed_at: String?,
    val name: String?,
    val dl_number: String?,
    val email: String?,
    val relationship: String?,
    val relationship_other: String?
)

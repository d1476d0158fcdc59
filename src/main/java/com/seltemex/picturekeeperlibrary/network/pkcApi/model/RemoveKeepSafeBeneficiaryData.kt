/*
 * Holds the single integer id that a removal request sends as its data payload.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoveKeepSafeBeneficiaryData(
    val id: Int
)

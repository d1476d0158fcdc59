/*
 * Parsed user reply: status is required, while user, token and message may be null.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserResponse(
    val status: String,
    val user: User?,
    val token: String?,
    val message: String?
)

package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

/**
 * The body of a direct Immich login, used only with a non-production server: the production
 * login goes through the PKC API and sends no password. Both fields are required.
 */
@JsonClass(generateAdapter = true)
data class ImmichDebugLoginRequest(
    val email: String,
    val password: String
)

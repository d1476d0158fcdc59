/*
 * Holds the logout reply: an optional redirect URI and success flag.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutResponse(
   val redirectUri: String?,
   val successful: Boolean?
)

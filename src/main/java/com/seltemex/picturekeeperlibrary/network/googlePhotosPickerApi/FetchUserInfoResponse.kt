/*
 * Userinfo payload whose picture and email may each be absent.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FetchUserInfoResponse(
    val picture: String?,
    val email: String?,
)

package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs
import com.squareup.moshi.JsonClass

/**
 * The token default reads prefs.userToken each time an instance is built.
 */
@JsonClass(generateAdapter = true)
data class GetUserInfoRequest(
    val action: String = "getUserInfo",
    val platform: String = "Android",
    val token: String = prefs.userToken
)

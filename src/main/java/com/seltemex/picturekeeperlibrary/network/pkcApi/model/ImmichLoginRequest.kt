/*
 * Payload for the signInKeepSafe action; data must be supplied, while token defaults to
 * prefs.userToken, read at each construction.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImmichLoginRequest (
    val action: String = "signInKeepSafe",
    val platform: String = "Android",
    val token: String = prefs.userToken,
    val data: KeepSafeSignInData
)

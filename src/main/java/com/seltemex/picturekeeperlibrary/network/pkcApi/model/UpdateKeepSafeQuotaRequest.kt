/*
 * Request body for the quota update; the token default reads prefs.userToken each time the
 * constructor runs without an explicit token.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateKeepSafeQuotaRequest(
    val action: String = "updateKeepSafeQuota",
    val platform: String = "Android",
    val token: String = prefs.userToken,
    val data: UpdateKeepSafeQuotaData
)

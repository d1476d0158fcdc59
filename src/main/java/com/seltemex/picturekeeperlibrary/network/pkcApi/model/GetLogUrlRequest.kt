/*
 * Payload for the getLogUploadUrl action; by default, data holds a prefix read from
 * prefs.userEmail each time an instance is built.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs

data class GetLogUrlRequest(
    val action: String = "getLogUploadUrl",
    val platform: String = "Android",
    val data: Map<String, String> = mapOf("prefix" to prefs.userEmail),
)

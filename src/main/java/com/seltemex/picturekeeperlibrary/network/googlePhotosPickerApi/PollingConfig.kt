package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

/**
 * How often to poll a picker session and how long it has left. Both are durations as the service
 * writes them, whole or fractional seconds followed by "s", e.g. "5s".
 */
@JsonClass(generateAdapter = true)
data class PollingConfig(
    val pollInterval: String,
    val timeoutIn: String,
)

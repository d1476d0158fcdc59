package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

/**
 * A Google Photos Picker session, sent (with placeholder values the service ignores) to create
 * one and returned by createSession and getSessionInfo. The service leaves out fields it has no
 * value for and mediaItemsSet while it is false, hence the nullable fields and the default.
 * Parsed by the reflective KotlinJsonAdapterFactory of [moshi].
 */
data class PickingSession(
    val id: String,
    /** Opens the picker in a browser; the user picks there and presses Done. */
    val pickerUri: String?,
    val pollingConfig: PollingConfig?,
    /** RFC 3339 time after which the session can no longer be used. */
    val expireTime: String?,
    /** True once the user pressed Done, so the picked items can be listed. */
    val mediaItemsSet: Boolean = false,
)

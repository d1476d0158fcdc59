/*
 * Builds a logout request whose data map holds only the one_signal value, which may be null,
 * together with a caller-supplied token.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class LogoutUserRequest(
    val data: HashMap<String, String?>,
    val action: String = "logoutUser",
    val platform: String = "Android",
    val token: String
) {
    constructor(one_signal: String?, token: String) : this(
        hashMapOf(
            "one_signal" to one_signal,
        ),
        token = token
    )
}

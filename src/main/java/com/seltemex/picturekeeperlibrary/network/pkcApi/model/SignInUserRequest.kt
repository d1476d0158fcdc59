/*
 * Builds a signInUser request whose data map holds email, password and a nullable one_signal
 * value, with no token field.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class SignInUserRequest(
    val data: HashMap<String, String?>,
    val action: String = "signInUser",
    val platform: String = "Android",
) {
    constructor(email: String, password: String, one_signal: String?) : this(
        hashMapOf(
            "email" to email,
            "password" to password,
            "one_signal" to one_signal,
        )
    )
}

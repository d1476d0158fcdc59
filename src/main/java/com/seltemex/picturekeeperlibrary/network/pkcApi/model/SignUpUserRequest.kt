/*
 * Builds a sign-up request body: fixed action and platform strings plus a map of user fields,
 * where birthday and one_signal may be null.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class SignUpUserRequest (
    val data: HashMap<String, String?>,
    val action: String = "signUpUser",
    val platform: String = "Android") {

    /**
     * Map keys are literal strings, so renaming these parameters leaves the keys that are sent
     * unchanged.
     */
    constructor(
        email: String,
        password: String,
        first_name: String,
        last_name: String,
        birthday: String?,
        one_signal: String?
    ) : this(action = "signUpUser",
        platform = "Android",
        data = hashMapOf(
            "email" to email,
            "password" to password,
            "first_name" to first_name,
            "last_name" to last_name,
            "birthday" to birthday,
            "one_signal" to one_signal))

}

/*
 * Request body for an updateUser call. The secondary constructor packs the profile and credential
 * fields into the data map, while action and platform keep fixed defaults and token stays outside
 * the map.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class UpdateUserRequest(
    val data: HashMap<String, String>,
    val action: String = "updateUser",
    val platform: String = "Android",
    val token: String
) {
    /**
     * Optional arguments left null still become map keys with null values; the cast changes only
     * the declared type, not the entries.
     */
    constructor(
        first_name: String,
        last_name: String,
        birthday: String?,
        token: String,
        email: String? = null,
        password: String? = null,
        new_password: String? = null,
        device_id: String? = null
    ) : this(
        data = hashMapOf(
            "first_name" to first_name,
            "last_name" to last_name,
            "birthday" to birthday,
            "email" to email,
            "password" to password,
            "new_password" to new_password,
            "device_id" to device_id
        ) as HashMap<String, String>,
        token = token
    )
}

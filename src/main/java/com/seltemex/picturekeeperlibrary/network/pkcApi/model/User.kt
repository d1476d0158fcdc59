package com.seltemex.picturekeeperlibrary.network.pkcApi.model

/**
 * The account as the API returns it under "user" (UserResponse) and as Prefs stores it. The JSON
 * keys are the snake_case property names, so the Gson service and Moshi's reflective Kotlin
 * adapter both read them as they are; there is no generated adapter for this class.
 *
 * birthday is "yyyy-mm-dd" and may be null when the account has none. created_at
 * ("yyyy-MM-dd HH:mm:ss", UTC) is where the account creation date that KeepSafe and RevenueCat
 * ids are derived from comes from; it defaults to null so Prefs can rebuild a User from its five
 * stored fields.
 */
data class User(
    val id: Int?,
    val email: String,
    val first_name: String,
    val last_name: String,
    val birthday: String?,
    val created_at: String? = null
)

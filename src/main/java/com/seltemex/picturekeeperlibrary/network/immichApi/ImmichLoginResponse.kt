/*
 * Holds the fields of an Immich login reply; every property is nullable, so a reply that omits any
 * key still parses.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImmichLoginResponse(
    val accessToken: String?,
    val isAdmin: Boolean?,
    val name: String?,
    val profileImagePath: String?,
    val shouldChangePassword: Boolean?,
    val userEmail: String?,
    @Json(name = "userId")
    val immichUserId: String?,
    val isOnboarded: Boolean?,
    @Json(name = "appUserId")
    val revenueCatAppUserId : String?,

    val quotaSizeInBytes : Long?,
    val quotaUsageInBytes : Long?,
    val serverUrl: String?)

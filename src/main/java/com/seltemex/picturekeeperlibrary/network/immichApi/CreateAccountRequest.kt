/*
 * Carries the seven fields of an account-creation request, all non-null, and is marked for Moshi
 * adapter generation.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAccountRequest(
    val email: String,
    val name: String,
    val notify: Boolean,
    val password: String,
    val quotaSizeInBytes: Long,
    val shouldChangePassword: Boolean,
    val storageLabel: String
)

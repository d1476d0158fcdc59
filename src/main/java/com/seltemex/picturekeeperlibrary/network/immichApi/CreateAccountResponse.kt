/*
 * Holds the account record parsed from JSON. Every property is nullable, so a key that is absent
 * or null leaves that property null instead of failing.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAccountResponse(
    val createdAt: String?,
    val deletedAt: String?,
    val email: String?,
    val id: String?,
    val isAdmin: Boolean?,
    val name: String?,
    val oauthId: String?,
    val profileChangedAt: String?,
    val quotaSizeInBytes: Long?,
    val quotaUsageInBytes: Long?,
    val shouldChangePassword: Boolean?,
    val status: String?,
    val storageLabel: String?,
    val updatedAt: String?
)

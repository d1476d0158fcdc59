/*
 * Holds a user record read from JSON. Only id is non-null; every other field, including the nested
 * license, may be null or absent. The companion adapter reads and writes it field by field.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetUserInfoResponse(

    val id: kotlin.String,

    val email: kotlin.String?,

    val name: kotlin.String?,

    val isAdmin: kotlin.Boolean?,

    val avatarColor: kotlin.String?,

    val profileImagePath: kotlin.String?,

    val quotaSizeInBytes: kotlin.Long?,

    val quotaUsageInBytes: kotlin.Long?,

    val shouldChangePassword: kotlin.Boolean?,

    val status: kotlin.String?,

    val storageLabel: kotlin.String?,

    val createdAt: kotlin.String?,

    val updatedAt: kotlin.String?,

    val deletedAt: kotlin.String?,

    val profileChangedAt: kotlin.String?,

    val oauthId: kotlin.String?,

    val license: LicenseInfo?
)

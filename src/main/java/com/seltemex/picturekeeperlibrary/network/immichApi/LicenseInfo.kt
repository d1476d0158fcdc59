/*
 * Moshi's generated adapter reads license activation details, and every field may be null.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LicenseInfo(
    val activatedAt: String?,
    val activationKey: String?,
    val licenseKey: String?
    )

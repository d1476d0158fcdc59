/*
 * Holds a server reply's required status string and optional message.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericResponse(val status: String, val message: String?)

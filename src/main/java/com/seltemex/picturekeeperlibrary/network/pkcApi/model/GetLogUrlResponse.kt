/*
 * Response body with one url field, which may be null or absent.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class GetLogUrlResponse(
    val url: String?
)

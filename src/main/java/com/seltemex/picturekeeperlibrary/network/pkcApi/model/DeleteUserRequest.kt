/*
 * Payload that carries the deleteUser action and the Android platform, with a token the caller
 * must supply.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class DeleteUserRequest (
    val action: String = "deleteUser",
    val platform: String = "Android",
    val token: String
)

/*
 * Exception signalling that the Immich session is no longer logged in.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

class LoggedOutOfImmichException(message: String, cause: Throwable? = null) : Exception(message, cause)

/*
 * Exception type for failures marked as not to be retried.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

class NonRetryableException(message: String, cause: Throwable? = null) : Exception(message, cause)

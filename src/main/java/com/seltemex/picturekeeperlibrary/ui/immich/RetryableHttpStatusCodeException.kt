package com.seltemex.picturekeeperlibrary.ui.immich

/**
 * Exception for HTTP status codes after which the request should be retried.
 */
class RetryableHttpStatusCodeException(message: String, cause: Throwable? = null) : Exception(message, cause)

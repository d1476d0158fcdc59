/*
 * Creates the user's Immich account on the local server using the admin token, then logs into it.
 * It needs uploads enabled, a stored user id and an account creation date, from which the account
 * email and password are derived; otherwise it logs and returns. The task queue is cleared before
 * the request is sent. A 5xx response throws RetryableHttpStatusCodeException for the caller to
 * handle. Other error statuses, a missing body or a status other than "active" clear the queue
 * with the FAILED state. Only an active account leads on to login().
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.network.immichApi.CreateAccountRequest
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlin.math.roundToLong

internal suspend fun ImmichManager.createAccountOnLocalServer() {
    val pkcUserId = prefs.pkcUserId
    val pkcAccountCreationDate = prefs.pkcAccountCreationDate

    // The `||` checks short-circuit, and after this guard the compiler treats both values as
    // non-null below.
    if (!isImmichUploadEnabled ||
        pkcUserId == null ||
        pkcAccountCreationDate == null
    ) {
        logMessage(
            "Aborting `createAccount()` Immich method because " +
                "isImmichUploadEnabled: ${isImmichUploadEnabled}, " +
                "pkcUserId: $pkcUserId and " +
                "userAccountCreationDate: $pkcAccountCreationDate"
        )
        return
    }

    // Pending tasks are dropped before the account exists, so nothing queued earlier runs against
    // it.
    clearImmichTaskQueue()

    // The derived account email fills both the first and the last argument, and the name shows as
    // "first last (email)".
    val createAccountRequest = CreateAccountRequest(
        fetchImmichAccountEmail(pkcUserId = pkcUserId),
        "${prefs.userFirstName} ${prefs.userLastName} " +
            "(${prefs.userEmail})",
        false,
        fetchImmichAccountPassword(
            pkcUserId = pkcUserId,
            pkcAccountCreationDate = pkcAccountCreationDate
        ),
        8.000450330624E9.roundToLong(),
        false,
        fetchImmichAccountEmail(pkcUserId = pkcUserId)
    )
    // The request is authorized with the local admin's access token, not with the user's.
    val response = ImmichApiService.immichService.createAccount(
        createAccountRequest = createAccountRequest,
        adminAccessToken = localAdminAccessToken
    )
    // The body is read up front but is used only on the success path.
    val createAccountResponseBody = response.body()
    if (!response.isSuccessful) {
        // The server returned an error status
        val httpStatusCode = response.code()
        val errorMessage = response.message()
        // A 503 falls in this range and throws, while a 404 or 409 falls through to FAILED.
        val retryErrorCodeRange = 500..599
        if (httpStatusCode in retryErrorCodeRange) {
            throw RetryableHttpStatusCodeException(
                "Retrying `createAccount()` due to httpStatusCode: " +
                    "$httpStatusCode, errorMessage: $errorMessage, and " +
                    "response: $response"
            )
        } else {
            logMessage(
                "Non-retryable error occurred during `createAccount()` " +
                    "Immich method due to httpStatusCode: $httpStatusCode, " +
                    "errorMessage: $errorMessage, and response: $response"
            )
            // No retry happens here, and the FAILED state ends the flow.
            clearImmichTaskQueue(ImmichUploadState.FAILED)
            return
        }
    } else {
        // The network request for the createAccount API call succeeded
        if (createAccountResponseBody == null) {
            // The response body actually wasn't as expected
            logMessage(
                "Non-retryable error occurred during Immich " +
                    "`createAccount()` method due to " +
                    "createAccountResponseBody: $createAccountResponseBody"
            )
            // A success status with no body is treated as a failure, just like an error status.
            clearImmichTaskQueue(ImmichUploadState.FAILED)
            return
        } else {
            // The created account must be active
            if (createAccountResponseBody.status == "active") {
                logMessage(
                    "The `createAccount()` Immich method reported a " +
                        "successful account creation with results: " +
                        "$createAccountResponseBody"
                )

                // Log in with the newly created account
                login()
                return
            } else {
                logMessage(
                    "The `createAccount()` Immich method returned an " +
                        "inactive account status: " +
                        "${createAccountResponseBody.status}, so account " +
                        "creation failed with response: " +
                        "$createAccountResponseBody"
                )
                // An inactive account is never logged into, and the queue is cleared with the
                // FAILED state.
                clearImmichTaskQueue(ImmichUploadState.FAILED)
                return
            }
        }
    }
}

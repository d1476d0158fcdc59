/*
 * Creates the user's server account with the admin access token, then logs in to it. It runs only
 * when upload is enabled and both the stored user id and account creation date exist, and it
 * empties the task queue first. Server errors (5xx) are thrown as RetryableHttpStatusCodeException
 * for the caller to handle. Any other failure clears the queue as FAILED and returns without
 * logging in: another error status, a missing body, or a status other than "active".
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.network.immichApi.CreateAccountRequest
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlin.math.roundToLong

internal suspend fun createAccountOnServer(manager: ImmichManager) {
    val userId = prefs.pkcUserId
    val userAccountCreationDate = prefs.pkcAccountCreationDate
    // All three conditions are needed because the email and password are derived from the user id
    // and creation date; the queue is left untouched when aborting.
    if (!manager.isImmichUploadEnabled || userId == null || userAccountCreationDate == null) {
        logMessage("Aborting `createAccount()` Immich method because " +
                "isImmichUploadEnabled: ${manager.isImmichUploadEnabled}, " +
                "pkcUserId: $userId and userAccountCreationDate: $userAccountCreationDate")
        return
    }

    // Clear any queued tasks before creating the account
    manager.clearImmichTaskQueue()

    // The same derived email is used as both the login email and the storage label. Notifications
    // and forced password changes are turned off. The quota literal rounds from 8000450330.624 to
    // 8000450331 bytes.
    val createAccountRequest = CreateAccountRequest(
        email = fetchImmichAccountEmail(userId),
        // Include the user's real name and email in the account name
        name = "${prefs.userFirstName} ${prefs.userLastName} (${prefs.userEmail})",
        notify = false,
        password = fetchImmichAccountPassword(userId, userAccountCreationDate),
        quotaSizeInBytes = 8.000450330624E9.roundToLong(), // About 7.451 GiB
        shouldChangePassword = false,
        storageLabel = fetchImmichAccountEmail(userId)
    )

    val response = ImmichApiService.immichService.createAccount(
        createAccountRequest = createAccountRequest,
        adminAccessToken = manager.localAdminAccessToken
    )
    // The body is read before the success check; it is only examined in the branches after a
    // successful response.
    val createAccountResponseBody = response.body()
    if (!response.isSuccessful) {
        val httpStatusCode = response.code()
        val errorMessage = response.message()
        // Example: a 503 throws so the call can be retried, while a 400 or 409 clears the queue as
        // FAILED and returns.
        if (httpStatusCode in 500..599) {
            throw RetryableHttpStatusCodeException(
                "Retrying `createAccount()` due to httpStatusCode: $httpStatusCode, errorMessage:" +
                        " $errorMessage, and response: $response"
            )
        }
        else {
            logMessage("Non-retryable error occurred during `createAccount()` Immich method due to " +
                    "httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and " +
                    "response: $response")
            manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
            return
        }
    }
    else if (createAccountResponseBody == null) {
        logMessage("Non-retryable error occurred during Immich `createAccount()` method due to " +
                "createAccountResponseBody: $createAccountResponseBody")
        manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
        return
    }
    else if (createAccountResponseBody.status != "active") {
        // Only the exact string "active" counts as success; any other status, including a
        // differently cased one, fails the creation.
        logMessage("The `createAccount()` Immich method returned an inactive account status: " +
                "${createAccountResponseBody.status}, so account creation failed with response: " +
                "$createAccountResponseBody")
        manager.clearImmichTaskQueue(ImmichUploadState.FAILED)
        return
    }
    else {
        // This is the only branch that falls through, so login() is reached only after a
        // successful response with an active account.
        logMessage("The `createAccount()` Immich method reported a successful account creation " +
                "with results: $createAccountResponseBody")
    }

    // Log in to the newly created account
    manager.login()
}

/*
 * Logs the current user into the Immich backend, either directly against a debug Immich server or
 * through the PKC API when prefs.isUsingImmichProductionServer is set. It derives email and
 * password from the stored PKC user id and account creation date, clears saved credentials and the
 * task queue, then sends the request. Failures create a local account (debug 401), throw a
 * retryable exception (5xx) or mark the queue FAILED. On success it stores the token and user id,
 * refreshes the production server URL and quota, then either pauses the queue on a metered network
 * or starts uploads once the library scan is complete.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichDebugLoginRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ImmichLoginRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.KeepSafeSignInData
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

internal suspend fun ImmichManager.loginCoroutine() {
    // Both values are needed to derive the Immich credentials below; a null in either, or disabled
    // uploads, aborts before any state is changed.
    val appUserId = prefs.pkcUserId
    val userAccountCreationDate = prefs.pkcAccountCreationDate

    if (!isImmichUploadEnabled || appUserId == null || userAccountCreationDate == null) {
        logMessage(
            "Aborting `login()` Immich method because isImmichUploadEnabled: $isImmichUploadEnabled, " +
                "pkcUserId: $appUserId, and userAccountCreationDate: $userAccountCreationDate"
        )
        return
    }

    // Clear any prior user credentials before we log in again.
    prefs.immichUserAccessToken = null
    prefs.immichUserId = null
    prefs.keepSafeAppUserId = null

    val email = fetchImmichAccountEmail(appUserId)
    // The password also depends on the account creation date, which is why that pref is required
    // above.
    val password = fetchImmichAccountPassword(appUserId, userAccountCreationDate)

    // Cleared with no upload state given, unlike the failure paths below, which pass FAILED.
    clearImmichTaskQueue()

    // Only the log text differs; during a purchase restore the email is marked tentative.
    if (RevenueCatRepository.isPurchaseTransferInProgress) {
        logMessage(
            "Calling `login()` Immich method with domain: ${getImmichServerBaseUrl()} and tentative " +
                "email: $email. Email is subject to change as user pressed \"Restore Purchases\" button."
        )
    } else {
        logMessage("Calling `login()` Immich method with domain: ${getImmichServerBaseUrl()} and email: $email")
    }

    // The debug server takes email and password directly, while the production path sends only the
    // purchase-transfer flag to the PKC API, whose response carries the Immich credentials and
    // server URL.
    val immichLoginResponse = if (!prefs.isUsingImmichProductionServer) {
        val switchServerRequest = ImmichDebugLoginRequest(email, password)

        ImmichApiService.immichService.login(switchServerRequest)
    } else {
        val loginRequest = ImmichLoginRequest(
            data = KeepSafeSignInData(RevenueCatRepository.isPurchaseTransferInProgress)
        )

        PkcApiService.moshiPkcApiService.immichLogin(loginRequest)
    }

    // Fields are read before the status check and may all be null when the body is absent; they
    // are used only after the checks below pass.
    val loginResponseBody = immichLoginResponse.body()
    val immichUserAccessToken = loginResponseBody?.accessToken
    val immichUserId = loginResponseBody?.immichUserId
    val keepSafeAppUserId = loginResponseBody?.revenueCatAppUserId
    val quotaUsageInBytes = loginResponseBody?.quotaUsageInBytes
    val quotaSizeInBytes = loginResponseBody?.quotaSizeInBytes
    // On the debug server the fixed value "local" replaces the response URL, so the null check
    // below never rejects a debug login for a missing URL.
    val immichServerUrl = if (!prefs.isUsingImmichProductionServer) "local" else loginResponseBody?.serverUrl

    if (!immichLoginResponse.isSuccessful) {
        val httpStatusCode = immichLoginResponse.code()
        val errorMessage = immichLoginResponse.message()

        when (httpStatusCode) {
            // On the debug server a 401 leads to creating the account there instead of failing; on
            // production it marks the queue FAILED.
            ImmichManager.HTTP_STATUS_401_UNAUTHORIZED -> {
                if (!prefs.isUsingImmichProductionServer) {
                    logMessage("The `login()` Immich method failed due to HTTP_STATUS_401_UNAUTHORIZED and errorMessage: $errorMessage, likely indicating the user account isn't yet created.")
                    clearImmichTaskQueue()
                    createAccountOnLocalServer()
                } else {
                    logMessage("Non-retryable error occurred during `login()` Immich method due to HTTP_STATUS_401_UNAUTHORIZED and errorMessage: $errorMessage")

                    clearImmichTaskQueue(ImmichUploadState.FAILED)
                }
            }
            in 500 until 600 -> {
                // Server errors 500–599 are thrown instead of handled here, leaving any retry to
                // the caller.
                throw RetryableHttpStatusCodeException("Retrying `login()` due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $immichLoginResponse")
            }
            else -> {
                logMessage("Non-retryable error occurred while calling `login()` Immich method due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $immichLoginResponse")
                clearImmichTaskQueue(ImmichUploadState.FAILED)
            }
        }
        // Every unsuccessful response ends here, leaving the credentials that were cleared above
        // unset.
        return
    }

    // A successful status still fails if any required field is missing; for example, a body
    // without quotaSizeInBytes marks the queue FAILED.
    if (loginResponseBody == null || immichUserAccessToken == null || immichUserId == null || keepSafeAppUserId == null || quotaUsageInBytes == null || quotaSizeInBytes == null || immichServerUrl == null) {
        logMessage(
            "The `login()` Immich method failed because accessToken: ${if (immichUserAccessToken != null) "<redacted>" else null}, " +
                "userId: $immichUserId, appUserId: $keepSafeAppUserId, quotaUsageInBytes: $quotaUsageInBytes, " +
                "quotaSizeInBytes: $quotaSizeInBytes, serverUrl: $immichServerUrl, " +
                "and response: $loginResponseBody"
        )
        clearImmichTaskQueue(ImmichUploadState.FAILED)
        return
    }

    logMessage(
        "The `login()` Immich method reported a successful login with email: ${loginResponseBody.userEmail}, " +
            "immichUserId: $immichUserId, appUserId: $keepSafeAppUserId, and serverUrl: $immichServerUrl"
    )

    // Save auth credentials
    prefs.immichUserAccessToken = immichUserAccessToken
    prefs.immichUserId = immichUserId

    if (prefs.isUsingImmichProductionServer) {
        // Update the stored production server URL in case it changed
        val trimmedServerUrl = immichServerUrl.trimEnd('/')

        // Only a changed URL is saved and rebuilds the API service; for example, a response
        // "host/" and a stored "host" are equal after trimming, so nothing is rebuilt.
        if (productionImmichServerUrl != trimmedServerUrl) {
            productionImmichServerUrl = trimmedServerUrl
            prefs.productionImmichServerUrl = trimmedServerUrl

            ImmichApiService.reinitializeServiceWithNewServerUrl()
        }
    }

    logImmichTempDirContents()
    cacheQuotaInfo(quotaUsageInBytes, quotaSizeInBytes)

    // The transfer flag is reset only after a fully successful login, so a failed attempt leaves
    // it set for the next login.
    RevenueCatRepository.isPurchaseTransferInProgress = false

    // A server quota below the desired size triggers an update; an equal or larger quota is left
    // unchanged.
    if (quotaSizeInBytes < fetchDesiredQuotaSize()) {
        updateUserQuota()
    }

    // The flag is cleared only on this success path; the early returns above leave it as it was.
    isImmichLoginInProgress = false

    // Unless the user is a sales host, hold uploads until the network is unmetered.
    val networkState = NetworkMonitor.getInstance().networkState.value
    if (!isUserSalesHost && networkState != NetworkMonitor.NetworkState.UNMETERED) {
        logMessage("Login succeeded but network is $networkState (not Wi-Fi) — pausing until Wi-Fi is available")
        maybeSetUploadState(ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS)
        immichQueue.pause()
    } else if (PhotosLibraryScanner.instance.status.value == PhotosLibraryScanner.PhotosLibraryScannerStatus.COMPLETE) {
        maybeStartUploads(callerName = "`login()`")
    }
}

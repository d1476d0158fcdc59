/*
 * Logs the user into an Immich server as an extension of ImmichManager, choosing between a direct
 * email and password login for non-production servers and a login through the PKC API for
 * production. Stored Immich credentials are wiped first. A good response stores the new token,
 * Immich user id and RevenueCat app user id, then resumes or pauses the upload queue depending on
 * the network. Failures instead mark uploads FAILED, create a local account, trigger stale-token
 * recovery, or throw a retryable exception for server errors. State is shared through prefs,
 * ImmichManager fields and RevenueCatRepository.isPurchaseTransferInProgress.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import androidx.lifecycle.asFlow
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichDebugLoginRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ImmichLoginRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.KeepSafeSignInData
import com.seltemex.picturekeeperlibrary.ui.immich.PhotosLibraryScanner.PhotosLibraryScannerStatus
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.flow.first

/**
 * isRetryAfterReauth only matters when a 2xx response lacks required fields. On a first attempt
 * this triggers recoverFromStalePkcUserToken. On a retry it marks uploads FAILED, so a second
 * incomplete response stops the chain instead of recovering again.
 */
internal suspend fun ImmichManager.performLogin(isRetryAfterReauth: Boolean) {
    val pkcUserId = prefs.pkcUserId
    val pkcAccountCreationDate = prefs.pkcAccountCreationDate
    // Login needs uploads enabled plus both the PKC user id and the account creation date, because
    // the email and password are derived from them.
    if (!isImmichUploadEnabled || pkcUserId == null || pkcAccountCreationDate == null) {
        logMessage("Aborting `login()` Immich method because isImmichUploadEnabled: $isImmichUploadEnabled, pkcUserId: $pkcUserId, and userAccountCreationDate: $pkcAccountCreationDate")
        return
    }

    // Prepare for login
    prefs.immichUserAccessToken = null
    // Together with the token above, these are cleared before the request, so every failure path
    // leaves no stale credentials behind.
    prefs.immichUserId = null
    prefs.keepSafeAppUserId = null
    val immichUserEmail = fetchImmichAccountEmail(pkcUserId = pkcUserId)
    val immichUserPassword = fetchImmichAccountPassword(
        pkcUserId = pkcUserId,
        pkcAccountCreationDate = pkcAccountCreationDate,
    )
    clearImmichTaskQueue()
    if (RevenueCatRepository.isPurchaseTransferInProgress) {
        logMessage("Calling `login()` Immich method with domain: ${getImmichServerBaseUrl()} and tentative email: $immichUserEmail. Email is subject to change as user pressed \"Restore Purchases\" button.")
    } else {
        logMessage("Calling `login()` Immich method with domain: ${getImmichServerBaseUrl()} and email: $immichUserEmail")
    }

    // Attempt login
    val response = if (!prefs.isUsingImmichProductionServer) {
        // Non-production servers take the derived email and password directly. The production path
        // sends only the purchase-transfer flag, and the PKC backend returns the server URL and
        // RevenueCat id.
        val loginRequest = ImmichDebugLoginRequest(
            email = immichUserEmail,
            password = immichUserPassword,
        )
        ImmichApiService.immichService.login(loginRequest = loginRequest)
    } else {
        val loginRequest = ImmichLoginRequest(
            data = KeepSafeSignInData(
                userRequestedRestorePurchases = RevenueCatRepository.isPurchaseTransferInProgress,
            ),
        )
        PkcApiService.moshiPkcApiService.immichLogin(body = loginRequest)
    }
    // The body is read before the status check. It may be null on failure and is only used in the
    // success branch.
    val loginResponse = response.body()

    if (!response.isSuccessful) {
        val httpStatusCode = response.code()
        val errorMessage = response.message()

        // A 401 is final in production. On a local server it is taken to mean the account does not
        // exist yet, so one is created.
        if (httpStatusCode == ImmichManager.HTTP_STATUS_401_UNAUTHORIZED) {
            if (prefs.isUsingImmichProductionServer) {
                logMessage("Non-retryable error occurred during `login()` Immich method due to HTTP_STATUS_401_UNAUTHORIZED and errorMessage: $errorMessage")
                clearImmichTaskQueue(newUploadState = ImmichUploadState.FAILED)
            } else {
                logMessage("The `login()` Immich method failed due to HTTP_STATUS_401_UNAUTHORIZED and errorMessage: $errorMessage, likely indicating the user account isn't yet created.")
                clearImmichTaskQueue()
                createAccountOnLocalServer()
            }
        } else if (httpStatusCode in 500 until 600) {
            // Any 5xx code, such as 503, is thrown so the caller can retry. Other codes, such as
            // 404, fall through to the final branch and mark uploads FAILED.
            val errorDescription = "Retrying `login()` due to httpStatusCode: $httpStatusCode, and errorMessage: $errorMessage"
            throw RetryableHttpStatusCodeException(errorDescription)
        } else {
            logMessage("Non-retryable error occurred while calling `login()` Immich method due to httpStatusCode: $httpStatusCode, and errorMessage: $errorMessage")
            clearImmichTaskQueue(newUploadState = ImmichUploadState.FAILED)
        }
    } else {
        // API has returned a successful response code, indicating the user account already exists
        val immichServerUrl = if (isUsingImmichProductionServer) {
            loginResponse?.serverUrl
        } else {
            "local" // Local servers use a fixed marker in place of a server URL
        }
        // Production gets the RevenueCat id from the login response, while local servers fetch it
        // from RevenueCatRepository.
        val revenueCatAppUserId = if (isUsingImmichProductionServer) {
            loginResponse?.revenueCatAppUserId
        } else {
            RevenueCatRepository.fetchAppUserIdForRevenueCat()
        }

        // Every field is required, so a 2xx response with any null here is still handled as a
        // failed login.
        if (loginResponse == null ||
            loginResponse.accessToken == null ||
            loginResponse.immichUserId == null ||
            revenueCatAppUserId == null ||
            loginResponse.quotaUsageInBytes == null ||
            loginResponse.quotaSizeInBytes == null ||
            immichServerUrl == null
        ) {
            // The access token is logged only as present or null, never by value.
            logMessage(
                "The `login()` Immich method failed because" +
                        " accessToken: ${if (loginResponse?.accessToken != null) "<redacted>" else null}," +
                        " immichUserId: ${loginResponse?.immichUserId}," +
                        " revenueCatAppUserId: $revenueCatAppUserId," +
                        " quotaUsageInBytes: ${loginResponse?.quotaUsageInBytes}," +
                        " quotaSizeInBytes: ${loginResponse?.quotaSizeInBytes}," +
                        " and serverUrl: $immichServerUrl"
            )
            if (!isRetryAfterReauth) {
                recoverFromStalePkcUserToken(this)
            } else {
                clearImmichTaskQueue(newUploadState = ImmichUploadState.FAILED)
            }
        } else {
            logMessage(
                "The `login()` Immich method reported a successful login with email: ${loginResponse.userEmail}" +
                        ", immichUserId: ${loginResponse.immichUserId}," +
                        " revenueCatAppUserId: $revenueCatAppUserId," +
                        " and serverUrl: $immichServerUrl"
            )
            // Credentials are persisted only after every required field has passed the null check
            // above.
            prefs.immichUserAccessToken = loginResponse.accessToken
            prefs.immichUserId = loginResponse.immichUserId
            prefs.keepSafeAppUserId = revenueCatAppUserId
            recordUserIdMappingAndMaybeResetImmichUploadRecords(pkcUserId = pkcUserId, immichUserId = loginResponse.immichUserId)
            if (prefs.isUsingImmichProductionServer) {
                // Trimming the trailing slash makes a URL ending in '/' compare equal to the
                // stored one, so the service is rebuilt only when the server actually changes.
                val trimmedImmichProductionServerUrl = immichServerUrl.trimEnd('/')
                val currentProductionImmichServerUrl = productionImmichServerUrl
                if (currentProductionImmichServerUrl != trimmedImmichProductionServerUrl) {
                    // Point the API service at the server URL returned by login
                    productionImmichServerUrl = trimmedImmichProductionServerUrl
                    // The URL is also persisted, so it survives beyond this manager instance.
                    prefs.productionImmichServerUrl = trimmedImmichProductionServerUrl
                    ImmichApiService.reinitializeServiceWithNewServerUrl()
                }
            }
            logImmichTempDirContents()
            cacheQuotaInfo(
                quotaUsageInBytes = loginResponse.quotaUsageInBytes,
                quotaSizeInBytes = loginResponse.quotaSizeInBytes,
            )

            // A pending purchase transfer ends with a successful login
            RevenueCatRepository.isPurchaseTransferInProgress = false
            // The quota is raised only when it is too small. For example, a returned size of 50 GB
            // against a desired 100 GB calls updateUserQuota, while 100 GB or more skips the call.
            if (loginResponse.quotaSizeInBytes < fetchDesiredQuotaSize()) {
                updateUserQuota()
            }
            // Resume uploads only if the current network state allows them
            isImmichLoginInProgress = false
            // immichLoginInProgress is cleared before uploads can start, so any code that checks
            // it sees the login as finished.
            val networkState = NetworkMonitor.getInstance().networkState.value
            val enableMobileDataForKeepSafe = prefs.enableMobileDataForKeepSafe
            // Uploads pause when there is no connection, or when the network is anything other
            // than UNMETERED and mobile data is disabled. For example, a metered network with
            // mobile data disabled pauses, while the same network with mobile data enabled
            // resumes.
            if (networkState == NetworkMonitor.NetworkState.NO_CONNECTION || (networkState != NetworkMonitor.NetworkState.UNMETERED && !enableMobileDataForKeepSafe)) {
                logMessage("Login succeeded but network is $networkState and cellular uploads permitted: $enableMobileDataForKeepSafe — pausing until network is available")
                maybeSetUploadState(ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS)
                immichQueue.pause()
            } else {
                immichQueue.resume()
                // The queue resumes either way, but new uploads start here only once the photo
                // library scan has completed. A scan still running (the rescan that turning the
                // uploads on starts beside this login) is waited for: nothing else starts the
                // uploads once it ends.
                val scanStatus = PhotosLibraryScanner.instance.status.value.takeIf { it != PhotosLibraryScannerStatus.IN_PROGRESS }
                    ?: PhotosLibraryScanner.instance.status.asFlow().first { it != PhotosLibraryScannerStatus.IN_PROGRESS }
                if (scanStatus == PhotosLibraryScannerStatus.COMPLETE) {
                    maybeStartUploads(callerName = "`login()`")
                }
            }
        }
    }
}

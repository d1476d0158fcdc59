/*
 * Runs a process-wide singleton that drives photo and contact uploads to an Immich server. Each
 * operation (login, logout, account creation, quota checks, upload planning, per-asset upload,
 * contact upload) is queued as a task on a PausableTaskQueue, and most are wrapped in queue.retry;
 * each task's completion callback logs the failure and decides what follows. Progress is published
 * as ImmichUploadState LiveData, and every change goes through maybeSetUploadState, which moves to
 * the main thread and keeps a user pause and an exceeded quota in place. The init block connects
 * the queue's pending-task count and the network monitor to that state, so an emptied queue reads
 * as COMPLETED and a restored connection starts a fresh login. maybeStartUploads fills
 * allAssetsNeedingUpload and its byte total, and each uploadPhoneAsset callback shrinks them
 * again.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.network.immichApi.FetchExistingAssetsResponse
import com.seltemex.picturekeeperlibrary.network.immichApi.GetUserInfoResponse
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.createTemporaryFolder
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSizeBinary
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
// The bodies of these two tasks are extensions whose names equal the members that queue them
// (createAccountOnLocalServer, maybeUploadContacts), which shadow them here, so they are imported
// under their task names.
import com.seltemex.picturekeeperlibrary.ui.immich.createAccountOnLocalServer as createAccountTask
import com.seltemex.picturekeeperlibrary.ui.immich.maybeUploadContacts as maybeUploadContactsTask
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The private constructor leaves instance as the only object, so every field below is shared by
 * all callers and threads, and the prefs-derived fields are read once, when that instance is
 * built.
 */
class ImmichManager private constructor() {
    companion object {
        /**
         * Created eagerly with the companion, and the init block's observer and network collector
         * live for the rest of the process; LiveData.observeForever must be called on the main
         * thread, so the first use of instance has to happen there.
         */
        val instance = ImmichManager()
        /**
         * Passed to queue.retry by every retried task in this class.
         */
        const val MAX_RETRY_COUNT = 10000
        const val HTTP_STATUS_400_BAD_REQUEST = 400
        const val HTTP_STATUS_401_UNAUTHORIZED = 401
        const val LOW_QUALITY_IMAGE_UPLOAD_MAX_DIMENSION = 1280
        const val IMAGE_UPLOAD_COMPRESSION_RATE_ORIGINAL_QUALITY = 100
        const val IMAGE_UPLOAD_COMPRESSION_RATE_LOW_QUALITY = 75
        /**
         * Byte counts in decimal units, 8 GB here and 2 TB below; fetchDesiredQuotaSize picks
         * between them.
         */
        const val FREE_QUOTA_SIZE_IN_BYTES = 8_000_000_000L
        const val PAID_QUOTA_SIZE_IN_BYTES = 2_000_000_000_000L
    }

    /**
     * Copy-on-write because queue callbacks on worker threads remove from this list while other
     * code reads it; maybeStartUploads replaces its contents, and login empties it.
     */
    var allAssetsNeedingUpload = CopyOnWriteArrayList<PhoneAsset>()
    /**
     * Sum of fileSize over allAssetsNeedingUpload, for example 2, 3 and 5 MB give 10 MB, and 7 MB
     * remain after the 3 MB asset's upload task ends, whether or not that upload succeeded.
     */
    var fileSizeOfAllAssetsNeedingUpload = AtomicLong(0)
    var checksumsOfAssetsUploadedToImmich = setOf<String>()

    /**
     * Every operation in this class goes through this queue; its pendingUploadTaskCount drives the
     * observer in init.
     */
    var immichQueue = PausableTaskQueue()
    /**
     * Seeded from the persisted pause, so a user who paused uploads still sees PAUSED_BY_USER
     * after the process restarts.
     */
    private val _uploadState = MutableLiveData(
        when (prefs.isImmichPausedByUser) {
            true -> {
                ImmichUploadState.PAUSED_BY_USER
            }

            else -> {
                ImmichUploadState.NOT_STARTED
            }
        }
    )
    val uploadState: LiveData<ImmichUploadState> = _uploadState

    /**
     * Updated on the main thread just before the LiveData value, so background callbacks and the
     * network collector can read the newest state without waiting for a posted LiveData dispatch.
     */
    var latestUploadState: ImmichUploadState = _uploadState.value ?: ImmichUploadState.NOT_STARTED
        private set

    /**
     * Used by maybeSetUploadState to move state changes from worker threads onto the main thread.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    var isUserSalesHost = prefs.userIsSalesHost

    @Volatile
    var isImmichUploadEnabled = !prefs.isImmichPausedByUser && (prefs.isPhotoSearchToolsEnabled || prefs.isKeepSafeEnabled)
        // The switches and the pause change the prefs this is made from without telling the
        // manager, so each read follows them; a change found here goes through the setter, which
        // schedules or cancels the periodic worker.
        get() {
            val isEnabledByPrefs = !prefs.isImmichPausedByUser && (prefs.isPhotoSearchToolsEnabled || prefs.isKeepSafeEnabled)
            if (field != isEnabledByPrefs) {
                isImmichUploadEnabled = isEnabledByPrefs
            }
            return field
        }
        set(value) {
            // Returning on an unchanged value keeps repeated getter reads from scheduling or
            // cancelling the periodic worker again.
            if (field == value) {
                return
            }
            field = value
            if (value) {
                ImmichPeriodicUploadWorker.schedulePeriodicWorker(App.appContext)
            } else {
                ImmichPeriodicUploadWorker.cancel(App.appContext)
            }
        }

    /**
     * Starts true and is set again by login; while it is true, maybeStartUploads finding nothing
     * to upload does not mark the upload COMPLETED.
     */
    @Volatile
    var isImmichLoginInProgress = true

    /**
     * When set, maybeStartUploads queues the uploads itself instead of starting the background
     * upload service.
     */
    @Volatile
    var isRunningFromPeriodicWorker = false

    /**
     * While true, the pending-count observer in init ignores count changes, so the queue dropping
     * to zero during clearImmichTaskQueue is not taken as a finished upload.
     */
    var isResettingImmichQueue = false

    /**
     * Selects between the production and the local server URL in getImmichServerBaseUrl; volatile
     * because network tasks read it off the main thread.
     */
    @Volatile
    var isUsingImmichProductionServer = prefs.isUsingImmichProductionServer

    val localAdminAccessToken = "LOCAL_ADMIN_ACCESS_TOKEN_GOES_HERE"

    /**
     * Null here makes getImmichServerBaseUrl fall back to the string resource.
     */
    @Volatile
    var productionImmichServerUrl = prefs.productionImmichServerUrl

    init {
        // In the listed states the count does not yet reflect upload progress, during login or
        // after a failure for example, so it is ignored. With UPLOADING current, a count of 3 sets
        // UPLOADING again, which maybeSetUploadStateOnMainThread lets through to refresh the
        // notification, and a count of 0 sets COMPLETED.
        immichQueue.pendingUploadTaskCount.observeForever { pendingUploadTaskCount ->
            if (!listOf(
                    ImmichUploadState.NOT_STARTED,
                    ImmichUploadState.LOGGING_IN,
                    ImmichUploadState.CHECKING_EXISTING_ASSETS,
                    ImmichUploadState.QUOTA_EXCEEDED,
                    ImmichUploadState.FAILED
                ).contains(uploadState.value) && !isResettingImmichQueue
            ) {
                maybeSetUploadState(
                    when (pendingUploadTaskCount) {
                        0 -> {
                            ImmichUploadState.COMPLETED
                        }

                        else -> {
                            ImmichUploadState.UPLOADING
                        }
                    }
                )
            }
        }

        // React to network connectivity changes
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on the IO dispatcher for the life of the process. A NO_CONNECTION emission
            // pauses the state, while a connected emission acts only if that pause is still the
            // latest state, and then it resumes the queue and logs in again.
            NetworkMonitor.getInstance().networkState.collect { networkState ->
                if (networkState == NetworkMonitor.NetworkState.NO_CONNECTION) {
                    maybeSetUploadState(ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS)
                } else if (latestUploadState == ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS) {
                    // A login on mobile data pauses the queue, which would hold this login as well.
                    immichQueue.resume()
                    login()
                }
            }
        }
    }

    /**
     * The local server URL has no fallback, so its prefs value is used as stored.
     */
    fun getImmichServerBaseUrl(): String {
        return when (isUsingImmichProductionServer) {
            true -> {
                // Production falls back to the url_immich_production_server resource when no URL is
                // stored, while the local server URL comes straight from prefs.
                productionImmichServerUrl ?: App.appContext.getString(R.string.url_immich_production_server)
            }
            else -> prefs.localImmichServerUrl
        }
    }

    fun getImmichServerApiUrl(): String {
        // Appends the API path to the base, so a base with no trailing slash gives base + "/api/",
        // and a base ending in a slash would give a double slash.
        return getImmichServerBaseUrl() + "/api/"
    }

    /**
     * The account's storage use and size as the server last reported them (login, quota update or
     * user info); null until one of those has answered in this process.
     */
    @Volatile
    var quotaUsageInBytes: Long? = null
        private set

    @Volatile
    var quotaSizeInBytes: Long? = null
        private set

    /**
     * Both values are replaced together, so readers never see a usage from one server answer
     * paired with a size from another.
     */
    fun cacheQuotaInfo(quotaUsageInBytes: Long, quotaSizeInBytes: Long) {
        this.quotaUsageInBytes = quotaUsageInBytes
        this.quotaSizeInBytes = quotaSizeInBytes
        logMessage("Cached Immich quota info with quotaUsageInBytes: ${fetchUserFormattedFileSizeBinary(quotaUsageInBytes)} and quotaSizeInBytes: ${fetchUserFormattedFileSizeBinary(quotaSizeInBytes)}")
    }

    /**
     * The quota the account should have: the paid size while KeepSafe is on, the free size for
     * Photo Search Tools alone. Login asks for a quota update when the server's size is smaller.
     */
    fun fetchDesiredQuotaSize(): Long {
        // KeepSafe wins when both switches are on, so the paid size is wanted whenever it is
        // enabled.
        return if (prefs.isKeepSafeEnabled) PAID_QUOTA_SIZE_IN_BYTES else FREE_QUOTA_SIZE_IN_BYTES
    }

    /**
     * Logs what is left in the upload temp folder, where scaled photos and backup-copier copies wait
     * for their upload. Files found here at login are leftovers of uploads that never finished.
     */
    fun logImmichTempDirContents() {
        // A folder that can't be created or listed counts as empty, logging zero files and zero
        // bytes.
        val tempFiles = createTemporaryFolder("immich_temp_dir")?.listFiles().orEmpty()
        val totalBytes = tempFiles.sumOf { it.length() }
        logMessage("Immich temp dir holds ${tempFiles.size} file(s) totalling ${fetchUserFormattedFileSizeBinary(totalBytes)}: ${tempFiles.joinToString { it.name }}")
    }

    /**
     * LiveData.value may only be set on the main thread, so calls from other threads are posted
     * and take effect later, in the order they were posted.
     */
    fun maybeSetUploadState(newUploadState: ImmichUploadState) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            maybeSetUploadStateOnMainThread(newUploadState)
        } else {
            mainThreadHandler.post {
                maybeSetUploadStateOnMainThread(newUploadState)
            }
        }
    }

    /**
     * Every state change passes these rules in order: a user pause stands, an exceeded quota
     * resists a restart, repeats are dropped, and then the state is published and the service
     * notification follows it.
     */
    private fun maybeSetUploadStateOnMainThread(newUploadState: ImmichUploadState) {
        // A user pause holds only while the pref is also set; once the user resumes and the pref
        // is cleared, the next state replaces it.
        if (this@ImmichManager.latestUploadState == ImmichUploadState.PAUSED_BY_USER && prefs.isImmichPausedByUser) {
            return
        }

        // A later login asking for NOT_STARTED or LOGGING_IN keeps QUOTA_EXCEEDED showing, while
        // FAILED, UPLOADING or any other state does replace it.
        val stateToSet = if (
            this@ImmichManager.latestUploadState == ImmichUploadState.QUOTA_EXCEEDED
            && listOf(ImmichUploadState.NOT_STARTED, ImmichUploadState.LOGGING_IN).contains(newUploadState)
        ) {
            ImmichUploadState.QUOTA_EXCEEDED
        } else {
            newUploadState
        }

        // Repeats are dropped except UPLOADING, which is published again so each upload step
        // refreshes the notification below.
        if (this@ImmichManager.latestUploadState == stateToSet && stateToSet != ImmichUploadState.UPLOADING) {
            return
        }

        val prevState = this@ImmichManager.latestUploadState
        this@ImmichManager.latestUploadState = stateToSet
        if (prevState != stateToSet) {
            logMessage("Immich upload state changed from $prevState to $stateToSet")
        }

        _uploadState.value = stateToSet

        // On Android 14 and later, end states finish the background service's job, and every other
        // state updates its notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (listOf(
                    ImmichUploadState.COMPLETED,
                    ImmichUploadState.FAILED,
                    ImmichUploadState.QUOTA_EXCEEDED,
                    ImmichUploadState.PAUSED_BY_USER
                ).contains(stateToSet)
            ) {
                ImmichBackgroundUploadService.notifyJobFinished()
            } else {
                ImmichBackgroundUploadService.showOrUpdateNotification()
            }
        }
    }

    /**
     * Deletes the temp files on the calling thread, the scaled copies and backup-copier copies
     * that queued uploads were waiting on, so their tasks are discarded together with them.
     */
    fun clearImmichTaskQueue(newUploadState: ImmichUploadState? = null) {
        // Set before clearing so the pending-count observer does not turn the emptied queue into
        // COMPLETED.
        isResettingImmichQueue = true
        immichQueue.clearQueue()
        // Clear temporary folder in caller context
        createTemporaryFolder("immich_temp_dir")?.listFiles()?.forEach { it.delete() }

        if (newUploadState != null) {
            maybeSetUploadState(newUploadState)
        }

        // With uploads switched off nothing will follow, so the background service's job is ended
        // here.
        if (!isImmichUploadEnabled) {
            ImmichBackgroundUploadService.notifyJobFinished()
        }
    }

    /**
     * Without a connection, login only records the network pause and the network collector logs in
     * once the connection returns. Otherwise it resets the upload totals, shows LOGGING_IN,
     * discards every queued task and queues performLogin, which decides what runs next.
     */
    fun login() {
        if (NetworkMonitor.getInstance().networkState.value == NetworkMonitor.NetworkState.NO_CONNECTION) {
            logMessage("Aborting `login()` because there is no network connection")
            maybeSetUploadState(ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS)
            return
        }

        isImmichLoginInProgress = true
        allAssetsNeedingUpload.clear()
        fileSizeOfAllAssetsNeedingUpload.set(0)
        maybeSetUploadState(ImmichUploadState.LOGGING_IN)
        // Clearing after LOGGING_IN is requested means uploads queued under the old session are
        // dropped before the new login task is added.
        clearImmichTaskQueue()

        immichQueue.addTask(
            task = { queue ->
                queue.retry(MAX_RETRY_COUNT) {
                    performLogin(isRetryAfterReauth = false)
                }
            }
        ) { result ->
            result.exceptionOrNull()?.let { exception ->
                when (exception.isRetryableNetworkException()) {
                    true -> {
                        logMessage("Task in `login()` Immich method failed after exhausting its retries with message: ${exception.message}")
                    }
                    else -> {
                        logMessage("Task in `login()` Immich method failed with exception: $exception")
                    }
                }
                return@addTask
            }
        }
    }

    /**
     * Unlike the other operations this task is not wrapped in queue.retry, so a single failure is
     * logged and the logout is not repeated.
     */
    fun logout(immichUserAccessToken: String?) {
        immichQueue.addTask(
            task = {
                logoutCoroutine(immichUserAccessToken)
            }
        ) { result ->
            result.exceptionOrNull()?.let { exception ->
                when (exception.isRetryableNetworkException()) {
                    true -> {
                        logMessage("Task in `logout()` Immich method failed after exhausting its retries with message: ${exception.message}")
                    }
                    else -> {
                        logMessage("Task in `logout()` Immich method failed with exception: $exception")
                    }
                }
                return@addTask
            }
        }
    }

    fun createAccountOnLocalServer() {
        immichQueue.addTask(
            task = { queue ->
                queue.retry(MAX_RETRY_COUNT) {
                    createAccountTask()
                }
            }
        ) { result ->
            result.exceptionOrNull()?.let { exception ->
                when (exception.isRetryableNetworkException()) {
                    true -> {
                        logMessage("Task in `createAccount()` Immich method failed after exhausting its retries with message: ${exception.message}")
                    }
                    else -> {
                        logMessage("Task in `createAccount()` Immich method failed with exception: $exception")
                    }
                }
                return@addTask
            }
        }
    }

    /**
     * Queued with requiresLoginOrQuotaFetch set, like updateUserQuota and uploads of backup-copier
     * files.
     */
    fun checkIfUserExceededQuota(sizeOfFailedUpload: Long) {
        immichQueue.addTask(
            requiresLoginOrQuotaFetch = true,
            task = { queue ->
                queue.retry(MAX_RETRY_COUNT) {
                    checkQuotaAfterFailedUpload(this@ImmichManager, sizeOfFailedUpload)
                }
            }
        ) { result ->
            result.exceptionOrNull()?.let { exception ->
                when (exception.isRetryableNetworkException()) {
                    true -> {
                        logMessage("Retrying `getUserInfo()` due to IOException with message: ${exception.message}")
                    }

                    else -> {
                        logMessage("Task in `getUserInfo()` Immich method failed with exception: $exception")
                    }
                }
                return@addTask
            }
        }
    }

    /**
     * Returns null when uploading is off, the token is missing, the server answers 401, or the
     * body lacks a status or quota field. A 5xx answer is thrown as retryable so the caller's
     * retry repeats it, and other failures also clear the queue as FAILED. On success the reported
     * quota is cached before returning.
     */
    suspend fun getUserInfo(): GetUserInfoResponse? {
        val immichUserAccessToken = prefs.immichUserAccessToken
        if (!isImmichUploadEnabled || immichUserAccessToken == null) {
            logMessage("Aborting `getUserInfo()` Immich method because isImmichUploadEnabled: $isImmichUploadEnabled and immichUserAccessToken: ${if (immichUserAccessToken == null) "null" else "<redacted>"}")
            return null
        }

        logMessage("Calling `getUserInfo()` Immich method")
        val response = ImmichApiService.immichService.getUserInfo(immichUserAccessToken)

        val getUserInfoResponse = response.body()
        if (!response.isSuccessful) {
            val httpStatusCode = response.code()
            val errorMessage = response.message()

            when (httpStatusCode) {
                // A 401 only logs and returns null, leaving the queue and the state as they are.
                HTTP_STATUS_401_UNAUTHORIZED -> {
                    logMessage("The `getUserInfo()` Immich method failed with errorMessage: $errorMessage")
                }

                in 500..599 -> {
                    throw RetryableHttpStatusCodeException("Retrying `getUserInfo()` due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $response")
                }

                else -> {
                    logMessage("Non-retryable error occurred during `getUserInfo()` Immich method due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $response")
                    clearImmichTaskQueue(ImmichUploadState.FAILED)
                }
            }

            return null
        }

        if (getUserInfoResponse?.status == null ||
            getUserInfoResponse.quotaUsageInBytes == null ||
            getUserInfoResponse.quotaSizeInBytes == null
        ) {
            logMessage(
                "Non-retryable error occurred during `getUserInfo()` Immich method due to " +
                        "getUserInfoResponse: $response, " +
                        "quotaUsageInBytes: ${getUserInfoResponse?.quotaUsageInBytes}, " +
                        "quotaSizeInBytes: ${getUserInfoResponse?.quotaSizeInBytes}"
            )
            clearImmichTaskQueue(ImmichUploadState.FAILED)
            return null
        }

        logMessage("Fetched user's Immich account info successfully with status: ${getUserInfoResponse.status}, quotaUsageInBytes: ${fetchUserFormattedFileSizeBinary(getUserInfoResponse.quotaUsageInBytes)}, quotaSizeInBytes: ${fetchUserFormattedFileSizeBinary(getUserInfoResponse.quotaSizeInBytes)}, and response: $response")
        cacheQuotaInfo(getUserInfoResponse.quotaUsageInBytes, getUserInfoResponse.quotaSizeInBytes)
        return getUserInfoResponse
    }

    fun updateUserQuota() {
        immichQueue.addTask(
            requiresLoginOrQuotaFetch = true,
            task = { queue ->
                queue.retry(MAX_RETRY_COUNT) {
                    updateUserQuotaRequest()
                }
            }
        ) { result ->
            result.exceptionOrNull()?.let { exception ->
                when (exception.isRetryableNetworkException()) {
                    true -> {
                        logMessage("Task in `updateUserQuota()` method failed after exhausting its retries with message: ${exception.message}")
                    }

                    else -> {
                        logMessage("Task in `updateUserQuota()` method failed with exception: $exception")
                    }
                }
                return@addTask
            }
        }
    }

    /**
     * Queues the planning step, which collects the assets still needing upload, then either hands
     * them to the background service or queues one upload per asset, followed in both cases by the
     * contact upload unless the service takes over.
     */
    fun maybeStartUploads(callerName: String) {
        immichQueue.addTask(
            task = { queue ->
                queue.retry(MAX_RETRY_COUNT) {
                    collectImmichUploadCandidates(callerName)
                }
            }
        ) { result ->
            result.onSuccess { assetsRequiringUpload ->
                if (assetsRequiringUpload.isNullOrEmpty()) {
                    // While a login is still running, an empty result is not shown as COMPLETED.
                    if (!isImmichLoginInProgress) {
                        maybeSetUploadState(ImmichUploadState.COMPLETED)
                    }

                    maybeUploadContacts()
                    return@addTask
                }

                // The list and its byte total are replaced as a pair, so the total always matches
                // the assets just found.
                allAssetsNeedingUpload.clear()
                allAssetsNeedingUpload.addAll(assetsRequiringUpload)
                fileSizeOfAllAssetsNeedingUpload.set(assetsRequiringUpload.fold(0L) { acc, phoneAsset ->
                    acc + phoneAsset.fileSize
                })

                // Start ImmichBackgroundUploadService on Android 14+ unless running from the periodic worker
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !isRunningFromPeriodicWorker) {
                    ImmichBackgroundUploadService.start()
                } else {
                    assetsRequiringUpload.forEach { phoneAsset ->
                        uploadPhoneAsset(phoneAsset)
                    }
                    maybeUploadContacts()
                }
            }

            result.exceptionOrNull()?.let { exception ->
                when {
                    // A 401 during planning means the session ended, so a new login is started; it
                    // clears the queue itself.
                    exception is LoggedOutOfImmichException -> {
                        logMessage("Task in `maybeStartUploads()` Immich method failed due to `LoggedOutOfImmichException` with message: ${exception.message}")
                        // Trigger login
                        login()
                    }

                    // Every failure other than a logout ends the pass as FAILED and clears the
                    // queue and its temp files.
                    exception.isRetryableNetworkException() -> {
                        logMessage("Task in `maybeStartUploads()` Immich method failed after exhausting its retries with message: ${exception.message}")
                        clearImmichTaskQueue(ImmichUploadState.FAILED)
                    }

                    exception is NonRetryableException -> {
                        logMessage("Task in `maybeStartUploads()` Immich method failed due to `NonRetryableException` with message: ${exception.message}")
                        clearImmichTaskQueue(ImmichUploadState.FAILED)
                    }

                    else -> {
                        logMessage("Task in `maybeStartUploads()` Immich method failed due to `Exception` with message: ${exception.message} and stack trace: ${exception.stackTraceToString()}")
                        clearImmichTaskQueue(ImmichUploadState.FAILED)
                    }
                }
                return@addTask
            }
        }
    }

    /**
     * Fetches one page of the assets already on the server. The exceptions thrown here choose the
     * branches of maybeStartUploads's callback: a 401 leads to a new login, 5xx is retried, and
     * any other error fails the pass.
     */
    suspend fun fetchExistingAssetsInImmich(pageNumber: Int): FetchExistingAssetsResponse {
        val pkcUserId = prefs.pkcUserId
        val immichUserAccessToken = prefs.immichUserAccessToken
        if (pkcUserId == null || immichUserAccessToken == null) {
            throw NonRetryableException("Aborting `fetchExistingAssetsInImmich()` Immich method because pkcUserId: $pkcUserId and userAccessToken: ${if (immichUserAccessToken == null) "null" else "<redacted>"}")
        }

        // Reads the LiveData value, which on a worker thread can lag behind latestUploadState
        // while a posted change is still waiting.
        if (uploadState.value == ImmichUploadState.QUOTA_EXCEEDED) {
            throw NonRetryableException("Aborting `fetchExistingAssetsInImmich()` Immich method because user's Immich storage quota is exceeded")
        }

        val response =
            ImmichApiService.immichService.fetchExistingAssets(immichUserAccessToken, pageNumber)

        val fetchExistingAssetsResponseBody = response.body()
        if (!response.isSuccessful) {
            val httpStatusCode = response.code()
            val errorMessage = response.message()

            when (httpStatusCode) {
                HTTP_STATUS_401_UNAUTHORIZED -> {
                    throw LoggedOutOfImmichException(
                        "The `fetchExistingAssetsInImmich()` Immich method failed due to " +
                                "HTTP_STATUS_401_UNAUTHORIZED and errorMessage: $errorMessage, " +
                                "likely indicating the user was logged out of Immich"
                    )
                }

                in 500..599 -> {
                    throw RetryableHttpStatusCodeException("Retrying `fetchExistingAssetsInImmich()` due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $response")
                }

                else -> {
                    throw NonRetryableException("Non-retryable error occurred while calling `fetchExistingAssetsInImmich()`, so Immich uploading can't proceed due to httpStatusCode: $httpStatusCode, errorMessage: $errorMessage, and response: $response")
                }
            }
        }

        // A page missing items, hasNextPage or total can't be used for paging, so it fails the
        // pass.
        if (fetchExistingAssetsResponseBody?.items == null ||
            fetchExistingAssetsResponseBody.hasNextPage == null ||
            fetchExistingAssetsResponseBody.total == null
        ) {
            throw NonRetryableException("The `fetchExistingAssetsInImmich()` Immich method failed because response: $fetchExistingAssetsResponseBody")
        }

        logMessage("The `fetchExistingAssetsInImmich()` method succeeded with items on current page: ${fetchExistingAssetsResponseBody.items.size}, pageNumber: $pageNumber, hasNextPage: ${fetchExistingAssetsResponseBody.hasNextPage}, and total items: ${fetchExistingAssetsResponseBody.total}")
        return fetchExistingAssetsResponseBody
    }

    /**
     * A backup-copier temp file marks the task requiresLoginOrQuotaFetch; every upload needs
     * uploads to be enabled.
     */
    fun uploadPhoneAsset(phoneAsset: PhoneAsset, uriForTempFileFromBackupCopier: Uri? = null) {
        immichQueue.addTask(
            requiresIsImmichUploadEnabled = true,
            requiresLoginOrQuotaFetch = uriForTempFileFromBackupCopier != null,
            task = { queue ->
                queue.retry(MAX_RETRY_COUNT) {
                    uploadPhoneAssetTask(phoneAsset, uriForTempFileFromBackupCopier, queue)
                }
            }
        ) { result ->
            result.exceptionOrNull()?.let { exception ->
                when (exception.isRetryableNetworkException()) {
                    true -> {
                        logMessage("Task in `uploadPhoneAsset()` Immich method failed after exhausting its retries with message: ${exception.message}")
                    }
                    else -> {
                        logMessage("Task in `uploadPhoneAsset()` Immich method failed with exception: $exception")
                    }
                }
            }

            // Runs on success and on failure alike, so a failed asset also leaves the list and its
            // bytes leave the total.
            allAssetsNeedingUpload.remove(phoneAsset)
            fileSizeOfAllAssetsNeedingUpload.addAndGet(-phoneAsset.fileSize)

            // The last asset finishing while UPLOADING marks COMPLETED, for example 1 asset left
            // and its task ends, so the size drops to 0.
            if (
                allAssetsNeedingUpload.size == 0 &&
                latestUploadState == ImmichUploadState.UPLOADING
            ) {
                maybeSetUploadState(ImmichUploadState.COMPLETED)
            }
        }
    }

    /**
     * Only a logout changes anything beyond the log, by starting a new login; other failures leave
     * the upload state as it was.
     */
    fun maybeUploadContacts() {
        immichQueue.addTask(
            task = { queue ->
                queue.retry(MAX_RETRY_COUNT) {
                    maybeUploadContactsTask()
                }
            }
        ) { result ->
            result.exceptionOrNull()?.let { exception ->
                when {
                    exception is LoggedOutOfImmichException -> {
                        logMessage("Task in `maybeUploadContacts()` Immich method failed due to `LoggedOutOfImmichException` with message: ${exception.message}")
                        // Trigger login
                        login()
                    }

                    exception.isRetryableNetworkException() -> {
                        logMessage("Task in `maybeUploadContacts()` Immich method failed after exhausting its retries with message: ${exception.message}")
                    }

                    else -> {
                        logMessage("Task in `maybeUploadContacts()` Immich method failed with exception: $exception")
                    }
                }
                return@addTask
            }
        }
    }
}

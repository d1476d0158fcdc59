/*
 * Runs the Immich upload flow from WorkManager while the app is in the background: a six-hour
 * periodic run, plus one-time catchup and test runs that use this same worker class under separate
 * unique work names. The companion builds the requests, picking the network constraint from the
 * mobile-data preference, and cancel() removes all three. doWork() checks the upload setting, the
 * foreground state and a process-wide mutex. It then marks ImmichManager as running from the
 * worker, resumes its queue, logs in, scans the photo library and waits for the upload state to
 * settle. Its finally block clears the worker flag, may pause the queue on cellular, and releases
 * the mutex.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.content.Context
import android.os.SystemClock

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.asFlow
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.seltemex.picturekeeperlibrary.ui.immich.PhotosLibraryScanner.PhotosLibraryScannerStatus
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex

/**
 * Periodic background worker that runs the Immich upload flow while the app is in the background.
 * On each cycle it logs in, performs a photo library scan, and waits for uploads to reach a
 * terminal state.
 *
 * If the current cycle still has pending uploads when it finishes, a one-time catchup worker is
 * enqueued to run after [CATCHUP_DELAY_HOURS].
 */
class ImmichPeriodicUploadWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Shared by every worker instance in the process, so the mutex below guards periodic, catchup
     * and test runs alike.
     */
    companion object {
        private const val REPEAT_INTERVAL_HOURS = 6L
        private const val CATCHUP_DELAY_HOURS = 1L
        private const val UNIQUE_WORK_NAME = "immich_periodic_upload"
        private const val CATCHUP_WORK_NAME = "immich_catchup_upload"
        private const val TEST_WORK_NAME = "immich_test_upload"
        private const val KEY_SKIP_FOREGROUND_CHECK = "skip_foreground_check"

        /**
         * 9 * 60 * 1000 = 540,000 ms, which keeps the upload wait under WorkManager's ten-minute
         * limit for a single run.
         */
        private const val UPLOAD_WAIT_TIMEOUT_MS = 9 * 60 * 1000L
        /**
         * How long doWork() watches the process lifecycle for a STARTED state before treating the
         * app as backgrounded.
         */
        private const val FOREGROUND_CHECK_TIMEOUT_MS = 3_000L

        // Non-reentrant safeguard to avoid running two instances simultaneously
        private val workerMutex = Mutex()

        /**
         * Based on the user's settings for "Enable mobile data for KeepSafe service," we will schedule the
         * periodic upload task to run when the device is on any network (if enabled) or only run when connected to
         * unmetered (Wi-Fi) networks (if not enabled)
         */
        private fun fetchNetworkTypeForUploads(): NetworkType {
            // The preference is read each time a request is built, so a change only affects work
            // enqueued afterwards.
            return if (prefs.enableMobileDataForKeepSafe) {
                NetworkType.CONNECTED
            } else {
                NetworkType.UNMETERED
            }
        }

        /**
         * Enqueues a one-time, immediate execution of the worker for debugging purposes. Skips the
         * foreground check so it works while the app is in the foreground.
         */
        fun triggerNowForTesting(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(fetchNetworkTypeForUploads())
                .build()

            // This input flag is the only thing that makes doWork() bypass the foreground check;
            // the periodic and catchup requests never set it.
            val testWorkRequest = OneTimeWorkRequestBuilder<ImmichPeriodicUploadWorker>()
                .setConstraints(constraints)
                .setInputData(workDataOf(KEY_SKIP_FOREGROUND_CHECK to true))
                .build()

            // REPLACE drops any test run still pending under this name, so repeated calls leave at
            // most one.
            WorkManager.getInstance(context).enqueueUniqueWork(
                TEST_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                testWorkRequest,
            )
            logMessage("Triggered one-time ImmichPeriodicUploadWorker work request for testing (skips foreground check)")
        }

        /**
         * Schedules (or reschedules) the periodic worker. Uses `KEEP` so a previously-scheduled worker
         * continues its current interval if still enqueued; cancel + reschedule before calling if the
         * settings have changed.
         */
        fun schedulePeriodicWorker(context: Context) {
            // Returning here leaves any work already enqueued in place; only cancel() removes it.
            if (!ImmichManager.instance.isImmichUploadEnabled) {
                logMessage("Not scheduling ImmichPeriodicUploadWorker because Immich uploads are not enabled")
                return
            }

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(fetchNetworkTypeForUploads())
                .build()

            val workRequest = PeriodicWorkRequestBuilder<ImmichPeriodicUploadWorker>(
                repeatInterval = REPEAT_INTERVAL_HOURS,
                repeatIntervalTimeUnit = TimeUnit.HOURS,
            )
                .setConstraints(constraints)
                .build()

            // With KEEP, an existing periodic request keeps its original constraints, so a changed
            // mobile-data setting needs cancel() before this call to take effect.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest,
            )
            logMessage("Scheduled ImmichPeriodicUploadWorker session to run every $REPEAT_INTERVAL_HOURS hours")
        }

        /**
         * Enqueues a one-time worker to run after [CATCHUP_DELAY_HOURS] when there are still uploads
         * pending at the end of a periodic cycle.
         */
        private fun scheduleCatchupWorker(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(fetchNetworkTypeForUploads())
                .build()

            // No input data is set, so a catchup run still aborts if the app is in the foreground.
            val workRequest = OneTimeWorkRequestBuilder<ImmichPeriodicUploadWorker>()
                .setConstraints(constraints)
                .setInitialDelay(CATCHUP_DELAY_HOURS, TimeUnit.HOURS)
                .build()

            // With REPLACE, scheduling again restarts the one-hour delay, and at most one catchup
            // waits at a time.
            WorkManager.getInstance(context).enqueueUniqueWork(
                CATCHUP_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                workRequest,
            )
            logMessage("Scheduled one-time ImmichPeriodicUploadWorker catchup task in $CATCHUP_DELAY_HOURS hour(s)")
        }

        fun cancel(context: Context) {
            // These calls only cancel WorkManager entries; a run already inside doWork() releases
            // the mutex through its own finally block when it is cancelled.
            WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_WORK_NAME)
            WorkManager.getInstance(context).cancelUniqueWork(CATCHUP_WORK_NAME)
            WorkManager.getInstance(context).cancelUniqueWork(TEST_WORK_NAME)
            logMessage("Cancelled ImmichPeriodicUploadWorker (periodic, catchup, and test workers)")
        }
    }

    /**
     * Every skip returns success so that WorkManager does not schedule a retry; only a failed scan
     * returns retry().
     */
    override suspend fun doWork(): Result {
        logMessage("Starting ImmichPeriodicUploadWorker cycle (attempt: $runAttemptCount)")

        if (!ImmichManager.instance.isImmichUploadEnabled) {
            logMessage("Aborting ImmichPeriodicUploadWorker because Immich uploads are not enabled")
            return Result.success()
        }

        // Skip this cycle if the app is in the foreground — uploads are already handled by the
        // normal foreground flow in this case.
        // Skip the check if explicitly requested via input data (for testing).
        val skipForegroundCheck = inputData.getBoolean(KEY_SKIP_FOREGROUND_CHECK, false)
        if (!skipForegroundCheck) {
            // currentStateFlow emits the current state first, so an app already at STARTED returns
            // at once. An app that reaches STARTED within 3 seconds also counts, and null means it
            // stayed below STARTED for the whole timeout.
            val reachedForeground = withTimeoutOrNull(FOREGROUND_CHECK_TIMEOUT_MS) {
                ProcessLifecycleOwner.get().lifecycle.currentStateFlow.first { it.isAtLeast(Lifecycle.State.STARTED) }
            }
            if (reachedForeground != null) {
                logMessage("Aborting ImmichPeriodicUploadWorker because the app is in the foreground (so uploads are already handled by the normal foreground flow)")
                return Result.success()
            }
        }

        // Guard against overlapping runs
        if (!workerMutex.tryLock()) {
            // tryLock() does not suspend, so an overlapping run ends here with success instead of
            // waiting, and it never touches the flag or queue below.
            logMessage("Aborting ImmichPeriodicUploadWorker because another instance is already running")
            return Result.success()
        }

        // From here on the mutex is held; the finally block below releases it and also resets this
        // flag.
        ImmichManager.instance.isRunningFromPeriodicWorker = true
        // Resuming undoes a pause that an earlier run's finally block may have left in place on
        // cellular.
        ImmichManager.instance.immichQueue.resume()

        try {
            val cycleStartedAtMs = SystemClock.elapsedRealtime()
            ImmichManager.instance.login()

            PhotosLibraryScanner.instance.performPhotoLibraryScan(forceScan = true, callerName = "ImmichPeriodicUploadWorker")
            // The LiveData status is read as a flow; the scan and upload waits share one time
            // budget, so the worker stays here until COMPLETE or FAILED or the budget runs out.
            withTimeoutOrNull(UPLOAD_WAIT_TIMEOUT_MS - (SystemClock.elapsedRealtime() - cycleStartedAtMs)) {
                PhotosLibraryScanner.instance.status.asFlow().first { status ->
                    status == PhotosLibraryScannerStatus.COMPLETE || status == PhotosLibraryScannerStatus.FAILED
                }
            }

            // The status is read again from the LiveData rather than taken from the value that
            // first() returned.
            val scanStatus = PhotosLibraryScanner.instance.status.value
            logMessage("ImmichPeriodicUploadWorker finished scan of Photos Library with status: $scanStatus")
            if (scanStatus == PhotosLibraryScannerStatus.FAILED) {
                logMessage("ImmichPeriodicUploadWorker scan of Photos Library failed, requesting retry")
                // The finally block still runs, so the flag is cleared and the mutex released
                // before WorkManager backs off and retries.
                return Result.retry()
            }

            logMessage("ImmichPeriodicUploadWorker is waiting for uploads to complete (within the remaining time budget)")
            val terminalState = withTimeoutOrNull(UPLOAD_WAIT_TIMEOUT_MS - (SystemClock.elapsedRealtime() - cycleStartedAtMs)) {
                // Only these two states end the wait; any other state, such as a paused one,
                // keeps it going until the remaining time budget runs out and returns null.
                ImmichManager.instance.uploadState.asFlow().first { state ->
                    state == ImmichUploadState.COMPLETED ||
                        state == ImmichUploadState.FAILED
                }
            }
            if (terminalState != null) {
                logMessage("ImmichPeriodicUploadWorker has found that uploads reached terminal state: $terminalState")
            } else {
                logMessage("ImmichPeriodicUploadWorker timed out waiting for uploads to complete. Uploads will continue in the background for as long as the process stays alive.")
            }

            // If there are still pending uploads, schedule a one-time catchup worker to run after
            // CATCHUP_DELAY_HOURS so uploads are not left waiting until the next regular 6-hour interval.
            val pendingUploadCount = ImmichManager.instance.immichQueue.getPendingUploadTaskCount()
            // This is checked whether the wait ended in a terminal state or timed out; for
            // example, FAILED with 3 tasks still pending still schedules a catchup.
            if (pendingUploadCount > 0) {
                logMessage("ImmichPeriodicUploadWorker cycle completed with $pendingUploadCount uploads still pending. Scheduling one-time catchup in $CATCHUP_DELAY_HOURS hour(s).")
                scheduleCatchupWorker(applicationContext)
            } else {
                logMessage("ImmichPeriodicUploadWorker cycle completed with no uploads pending.")
            }

            return Result.success()
        } finally {
            // The flag is cleared on every exit from the try, including success, retry and
            // exceptions thrown by login() or the scan.
            ImmichManager.instance.isRunningFromPeriodicWorker = false

            // On metered networks (cellular), pause the queue when the app is backgrounded so
            // queued uploads don't continue outside of this worker.
            if (
                !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
                NetworkMonitor.getInstance().networkState.value == NetworkMonitor.NetworkState.METERED
            ) {
                // Both checks are read at the end of the run: the process must be below STARTED
                // and the network monitor must report METERED.
                ImmichManager.instance.immichQueue.pause()
                ImmichManager.instance.maybeSetUploadState(ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS)
                logMessage("ImmichPeriodicUploadWorker finished while app is backgrounded on cellular — pausing queue")
            }
            // The mutex is unlocked last, so a new run cannot start until the flag and queue have
            // been restored.
            workerMutex.unlock()
        }
    }
}

/*
 * Runs background uploads of phone assets as a user-initiated JobScheduler job with the fixed id
 * 101, and keeps that job's progress notification up to date. A static runningInstance links the
 * companion functions to the job the system is running. start schedules the job. onStartJob queues
 * the uploads and shows the notification. From then on, showOrUpdateNotification either refreshes
 * the notification or ends the job through notifyJobFinished. Dismissing the notification sends a
 * broadcast to the nested receiver, which stops further updates for that run.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.work.Configuration
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * [JobService] responsible for processing pending Immich tasks.
 */
class ImmichBackgroundUploadService : JobService() {
    // Number of assets needing upload when the job was started
    private var immichTotalTaskCount: Int? = null

    /**
     * Set in onStartJob and cleared when the job finishes or stops. jobFinished, setNotification
     * and updateEstimatedNetworkBytes all need it, so a null value makes those calls skip.
     */
    private var jobParams: JobParameters? = null

    /**
     * Stored per instance, so every new job run starts with it false even if the notification was
     * dismissed in an earlier run.
     */
    private var userDismissedNotification = false

    init {
        Configuration.Builder().setJobSchedulerJobIdRange(0, 1000).build()
    }

    companion object {
        /**
         * The only link from the static functions to the live job. It is null whenever no job is
         * running, and then notifyJobFinished and the notification attach step do nothing.
         */
        private var runningInstance: ImmichBackgroundUploadService? = null

        /**
         * Schedules the service as a user-initiated job. If a job is already pending, this call
         * is ignored.
         */
        fun start() {
            val context = App.appContext

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

            // When the inactivity check holds, any job already pending with IMMICH_UPLOAD_JOB_ID is cancelled as
            // well, so no stale job can start later.
            if (shouldCancelBackgroundUploadsDueToFindPhotoInactivity()) {
                logMessage("Not starting `ImmichBackgroundUploadService`, as user hasn't opened Find a Photo within 5400000ms and KeepSafe is disabled")
                jobScheduler.cancel(IMMICH_UPLOAD_JOB_ID)
                return
            }

            // The same IMMICH_UPLOAD_JOB_ID is used for scheduling, cancelling and the job notification, so a
            // pending job always blocks a second schedule.
            val pendingJob = jobScheduler.getPendingJob(IMMICH_UPLOAD_JOB_ID)
            if (pendingJob != null) {
                // This only logs. It returns whether the queue is empty or not.
                if (ImmichManager.instance.immichQueue.getPendingUploadTaskCount() == 0) {
                    logMessage("Skipping `ImmichBackgroundUploadService.start()` despite empty queue because a UIDT job is already pending — uploads may be stalled")
                }
                return // already running and/or scheduled
            }

            // The job needs an unmetered internet connection. The download estimate is fixed at
            // 1,000,000 bytes and the upload estimate comes from fetchUploadSizeInBytes. A stopped
            // or rescheduled job backs off linearly starting at 10,000 ms.
            val jobInfo: JobInfo = JobInfo
                .Builder(
                    /* id = */ IMMICH_UPLOAD_JOB_ID,
                    /* jobService = */ ComponentName(context, ImmichBackgroundUploadService::class.java)
                )
                .setUserInitiated(true)
                .setRequiredNetwork(
                    NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                        .build()
                )
                .setEstimatedNetworkBytes(1000000L, fetchUploadSizeInBytes())
                .setBackoffCriteria(10_000L, JobInfo.BACKOFF_POLICY_LINEAR)
                .build()

            val result = jobScheduler.schedule(jobInfo)
            // A failed schedule is only logged. Nothing retries it here.
            if (result == JobScheduler.RESULT_SUCCESS) {
                logMessage("Scheduled `ImmichTransferService` with `JobScheduler`")
            } else {
                logMessage("Failed to schedule `ImmichTransferService` with result: $result)")
            }
        }

        /**
         * Notifies the OS that the running job has finished and clears the running instance.
         *
         * @param shouldReschedule If true, the OS will reschedule the job according to its backoff criteria. Defaults to false.
         */
        fun notifyJobFinished(shouldReschedule: Boolean = false) {
            // Does nothing when no job is running, so calling it again after a finish or a stop is
            // harmless.
            runningInstance?.let { service ->
                // Notify the OS that the job finished
                service.jobParams?.let open@{ jobParams ->
                    logMessage("Finishing job with jobId: ${jobParams.jobId} and shouldReschedule: $shouldReschedule")
                    // With shouldReschedule true, the system runs the job again later under the
                    // backoff set in start. The default false ends the run for good.
                    service.jobFinished(
                        /* params = */ jobParams,
                        /* shouldReschedule = */ shouldReschedule
                    )
                    // Clear the jobParams reference
                    service.jobParams = null
                }

                // Clear the instance reference
                runningInstance = null
            }
        }


        fun showOrUpdateNotification() {
            // The queue is paused before it is cleared and the job is finished. The next job only
            // resumes it in onStartJob.
            if (shouldCancelBackgroundUploadsDueToFindPhotoInactivity()) {
                logMessage("Canceling `ImmichBackgroundUploadService`, as user hasn't opened `FindPhotoFragment` within 5400000ms and KeepSafe is disabled")
                ImmichManager.instance.immichQueue.pause()
                ImmichManager.instance.immichQueue.clearQueue()
                notifyJobFinished()
                return
            }

            val uploadState: ImmichUploadState? = ImmichManager.instance.uploadState.value
            // COMPLETED and PAUSED_DUE_TO_NETWORK_STATUS count as uploading so the user still sees
            // a final or paused message. Any other state, including a null value, falls through to
            // the else branch and ends the job.
            val isUploading = listOf(
                ImmichUploadState.LOGGING_IN,
                ImmichUploadState.CHECKING_EXISTING_ASSETS,
                ImmichUploadState.UPLOADING,
                ImmichUploadState.COMPLETED,
                ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
            ).any { it == uploadState }
            // The login and asset-check phases have no count to show, so the bar is drawn as
            // indeterminate in those phases.
            val indeterminate = listOf(
                ImmichUploadState.LOGGING_IN,
                ImmichUploadState.CHECKING_EXISTING_ASSETS
            ).any { it == uploadState }

            val pendingTaskCount = ImmichManager.instance.immichQueue.getPendingUploadTaskCount()
            // The bar maximum is the asset count from the last completed scan, and the progress is
            // that count minus the pending tasks. For example, 500 scanned assets with 120 pending
            // draws 380 of 500.
            val totalTaskCount = PhotosLibraryScanner.instance.allAssetsFromLastCompletedScan.size
            val completedTaskCount = totalTaskCount - pendingTaskCount

            val content: String
            val contentTitle: String
            // When both prefs are enabled, the isKeepSafeEnabled text is shown first. The photo
            // search text appears only when that flag is off.
            if (prefs.isKeepSafeEnabled && isUploading) {
                contentTitle = "Storing photos in KeepSafe"
                content = when (uploadState) {
                    ImmichUploadState.COMPLETED -> "All your photos have been securely stored in KeepSafe"
                    ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS -> "KeepSafe backup is paused because you are not connected to Wi-Fi"
                    else -> "Storing an extra copy of your photos securely in KeepSafe. $pendingTaskCount remaining."
                }
            } else if (prefs.isPhotoSearchToolsEnabled && isUploading) {
                contentTitle = "Analyzing photos"
                content = when (uploadState) {
                    ImmichUploadState.COMPLETED -> "All your photos have been analyzed to make them quickly and accurately searchable"
                    ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS -> "Photo analysis is paused because you are not connected to Wi-Fi"
                    else -> "Analyzing your photos to make them quickly and accurately searchable. $pendingTaskCount remaining."
                }
            } else {
                // If neither feature is enabled, or the state is not an uploading one, the job is
                // finished instead of being shown.
                notifyJobFinished()
                return
            }

            // After a dismissal, the notification isn't shown again for the rest of this run; the
            // inactivity check and the job end above still apply.
            if (runningInstance?.userDismissedNotification == true) return

            // Swiping the notification away sends this broadcast to
            // ImmichNotificationDismissReceiver, which sets userDismissedNotification.
            val deleteIntent: PendingIntent = PendingIntent.getBroadcast(
                /* context = */ App.appContext,
                /* requestCode = */ 0,
                /* intent = */ Intent(
                    /* packageContext = */ App.appContext,
                    // This triggers when the user dismisses the notification
                    /* cls = */ ImmichNotificationDismissReceiver::class.java
                ),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Build the clickable notification content intent
            val contentIntent: PendingIntent = PendingIntent.getActivity(
                /* context = */ App.appContext,
                /* requestCode = */ 0,
                /* intent = */ Intent(App.appContext, MainActivity::class.java),
                /* flags = */ PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // The channel id here must match the channel created in onStartJob, or the
            // notification has no channel to post to.
            val notification = Notification
                .Builder(
                    App.appContext,
                    "immichBackgroundUploadService"
                )
                .setContentTitle(contentTitle)
                .setContentText(content)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(
                    Notification.BigTextStyle().bigText(content)
                )
                .setProgress(
                    /* max = */ totalTaskCount,
                    /* progress = */ completedTaskCount,
                    /* indeterminate = */ indeterminate
                )
                .setContentIntent(
                    contentIntent
                )
                .setDeleteIntent(deleteIntent)
                .build()

            // The notification is built every time but only attached while a running instance
            // still holds jobParams. With no running job it is thrown away.
            runningInstance?.let { service ->
                service.jobParams?.let { jobParams ->
                    runningInstance?.let { service ->
                        service.setNotification(
                            jobParams,
                            IMMICH_UPLOAD_JOB_ID,
                            notification,
                            JobService.JOB_END_NOTIFICATION_POLICY_REMOVE
                        )
                    }
                    // The upload estimate is refreshed on every update, so the system sees the
                    // remaining size as it shrinks.
                    runningInstance?.let { service ->
                        service.updateEstimatedNetworkBytes(
                            jobParams,
                            1_000_000L,
                            fetchUploadSizeInBytes()
                        )
                    }
                }
            }
        }

        // Falls back to 1 GB when the size is zero
        fun fetchUploadSizeInBytes(): Long = ImmichManager.instance.fileSizeOfAllAssetsNeedingUpload.get().takeIf { it != 0L } ?: 1_000_000_000L
    }

    /**
     * Called by the system to start this Service. Resumes the Immich queue, enqueues all assets
     * needing upload and shows the job's notification.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        // Set before showOrUpdateNotification runs below, because that call finds this service
        // only through runningInstance.
        runningInstance = this

        jobParams = params

        // The queue is resumed first, since an earlier stop or inactivity cancel leaves it paused.
        ImmichManager.instance.immichQueue.resume()

        immichTotalTaskCount = ImmichManager.instance.allAssetsNeedingUpload.size

        // clearImmichTaskQueue runs before every asset needing upload is passed to
        // uploadPhoneAsset again.
        ImmichManager.instance.clearImmichTaskQueue()

        ImmichManager.instance.allAssetsNeedingUpload.forEach { ImmichManager.instance.uploadPhoneAsset(it) }

        ImmichManager.instance.maybeUploadContacts()

        // Create the notification channel
        val channel: NotificationChannel = NotificationChannel(
            "immichBackgroundUploadService",
            "KeepSafe & Photo Search Tools",
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            description = "Notifications related to KeepSafe and Photo Search Tools"
        }

        // The channel is created before the first notification is built, because the builder
        // refers to its id.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        showOrUpdateNotification()

        // Returning true keeps the job alive until notifyJobFinished calls jobFinished.
        return true // work is ongoing
    }

    /**
     * Called when the system stops this job. Pauses and clears the Immich queue.
     *
     * @return `true` so that the system reschedules the job.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        // Pending work is dropped here. onStartJob enqueues all assets again when the system
        // reschedules.
        ImmichManager.instance.immichQueue.pause()
        ImmichManager.instance.immichQueue.clearQueue()

        // These are cleared so that a later notifyJobFinished or notification update cannot act on
        // the stopped job.
        runningInstance = null
        this.jobParams = null

        return true // true allows the OS to reschedule the job
    }

    class ImmichNotificationDismissReceiver : BroadcastReceiver() {
        /**
         * Marks the notification as dismissed by the user so that it isn't shown again.
         */
        override fun onReceive(context: Context, intent: Intent) {
            logMessage("User dismissed Immich notification")
            // Only the job running at the moment is marked. If none is running, the dismissal has
            // no effect.
            runningInstance?.userDismissedNotification = true
        }
    }
}

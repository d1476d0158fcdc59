/*
 * Downloads photo assets from the server's API through Android's DownloadManager and reports their
 * progress in one shared notification. startDownloadManager posts the notification and enqueues
 * one request per asset whose file lands inside the Pictures subfolder. It saves the download ids
 * to prefs and hands them to updateDownloadManagerProgress, which polls DownloadManager once a
 * second on an IO coroutine. The loop ends when every enqueued asset has succeeded or failed, or
 * when CancelDownloadReceiver sets the shared cancel flag; it then clears the saved ids and turns
 * the notification into a summary. The summary's Open action carries extras that
 * maybeHandleNotificationTappedIntent turns into an alert dialog.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.app.NotificationCompat
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichDownloadableAssetItem
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.fetchBoldString
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSizeBinary
import com.seltemex.picturekeeperlibrary.utils.showSimpleAlertDialog
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

/**
 * The companion builds one shared instance the first time it is accessed, and that runs init once
 * per process.
 */
class ImmichBackgroundDownloadService {

    // Companion object to hold the single instance
    companion object {
        const val CHANNEL_ID = "keepsafe_downloads"
        const val NOTIFICATION_ID = 999

        /**
         * Written by the polling loop when the set ends and reset to false at the start of each
         * updateDownloadManagerProgress call.
         */
        var areDownloadsComplete = false  // Flag for early exit
        /**
         * The loop tests this only at the top of each pass, so after a cancel it can finish its
         * current query pass and its one-second delay before stopping.
         */
        var didUserPressCancelButton = false  // Flag to signal user-initiated cancellation

        val instance = ImmichBackgroundDownloadService()
        /**
         * Evaluated once, when the companion is first initialised, so App.appContext must already
         * be set by then.
         */
        val destinationFolderFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), App.appContext.getString(R.string.keepsafe_download_directory_name))
    }

    /**
     * Prefs are cleared only when a polling loop exits, so ids still stored here belong to a set
     * whose loop never finished, for example because the process was killed.
     */
    init {
        // When the app is going to re-open, remove the standard notification and any DownloadManager
        // downloads that may still be running.
        val notificationManager = App.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        // Ids are stored as strings, so any entry that doesn't parse as a Long is dropped rather
        // than throwing.
        val activeDownloadIds = prefs.activeDownloadManagerIds.mapNotNull { it.toLongOrNull() }  // Convert strings to Longs, dropping invalid values
        if (activeDownloadIds.isNotEmpty()) {
            val downloadManager = App.appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // remove returns how many downloads it actually removed, so ids that DownloadManager
            // no longer knows add nothing to the count.
            val removalCount = downloadManager.remove(*activeDownloadIds.toLongArray())
            if (removalCount > 0) logMessage("Removed $removalCount DownloadManager KeepSafe downloads upon re-opening app")
            // Cleared whether or not anything was removed, so the same stale ids are never
            // retried.
            prefs.activeDownloadManagerIds = emptySet()
        }
    }

    /**
     * Requires prefs.immichUserAccessToken to be set; otherwise the !! throws after the "Preparing
     * to start" notification has already been posted.
     */
    fun startDownloadManager(assets: List<ImmichDownloadableAssetItem>) {

        // Set up the notification
        val notificationManager = App.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Drops any notification left from an earlier set so the new one starts from the initial
        // state.
        notificationManager.cancel(NOTIFICATION_ID)
        // Channels exist only from API 26; IMPORTANCE_LOW keeps the once-a-second updates silent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "KeepSafe Downloads", NotificationManager.IMPORTANCE_LOW,)
            notificationManager.createNotificationChannel(channel)
        }
        // Starts with an indeterminate bar until the first poll reports bytes; it is ongoing so
        // the user can't swipe it away while downloads run.
        val notificationBuilder = NotificationCompat.Builder(App.appContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Downloading KeepSafe photos")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100,0,true)
            .setContentText("Preparing to start...")
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())

        // Start the downloads
        val allDownloadIds = mutableSetOf<Long>()
        // Only assets that were actually enqueued go here, so the totals and the completion check
        // later ignore skipped ones.
        val enqueuedAssets = mutableListOf<ImmichDownloadableAssetItem>()
        val immichAccessToken = prefs.immichUserAccessToken!!
        for (asset in assets) {
            // asset.fileName comes from the server. A name such as "../x.jpg" resolves to
            // Pictures/x.jpg, fails the check below and is skipped.
            val destinationFile = File(destinationFolderFile, asset.fileName)
            if (!isInsideDestinationFolder(destinationFile)) {
                logMessage("Skipped Immich asset with id: ${asset.immichAssetTableId} because its file name resolves outside the download folder")
                continue
            }
            // Plain concatenation, so the base URL returned by getImmichServerApiUrl must already
            // end with a path separator.
            val fullUrl = ImmichManager.instance.getImmichServerApiUrl() + "assets/" + asset.immichAssetTableId + "/original"
            // DownloadManager's own notification is hidden because this class posts its own. With
            // metered networks disallowed, a download on mobile data waits in
            // PAUSED_QUEUED_FOR_WIFI, which the loop reports as waiting for Wi-Fi.
            val request = DownloadManager.Request(Uri.parse(fullUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setAllowedOverMetered(false)
                .addRequestHeader("x-immich-user-token", immichAccessToken)
                .setDestinationUri(Uri.fromFile(destinationFile))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            val downloadManager = App.appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // enqueue returns the id used both to poll status and to remove the download on
            // cancel.
            val downloadId = downloadManager.enqueue(request)
            allDownloadIds.add(downloadId)
            enqueuedAssets.add(asset)
            logMessage("Enqueued asset for download with downloadId: $downloadId and url: $fullUrl")
        }

        // Save download IDs to prefs so they can be removed when the app re-opens
        prefs.activeDownloadManagerIds = allDownloadIds.map { it.toString() }.toSet()

        // Run the UI update loop
        updateDownloadManagerProgress(allDownloadIds, enqueuedAssets, notificationBuilder)
    }

    /**
     * canonicalPath resolves ".." segments and symlinks before the comparison. The added separator
     * stops a sibling folder such as "Pictures/Foo2" from matching a base of "Pictures/Foo", and
     * it also rejects the base folder itself, as for an empty file name.
     */
    private fun isInsideDestinationFolder(file: File): Boolean {
        val basePath = destinationFolderFile.canonicalPath
        return file.canonicalPath.startsWith(basePath + File.separator)
    }

    /**
     * Launches the polling coroutine and returns at once. allDownloadIds and assets must describe
     * the same set, because completion compares the outcomes of the ids against assets.size.
     */
    fun updateDownloadManagerProgress(allDownloadIds: Set<Long>, assets: List<ImmichDownloadableAssetItem>, notificationBuilder: NotificationCompat.Builder) {
        val notificationManager = App.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val downloadManager = App.appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        var totalCumulativeBytes: Long = 0
        var totalCumulativeBytesSoFar: Long = 0

        // Get total expected files and bytes
        val totalExpectedDownloads = assets.size
        for (asset in assets) {
            // The percentage's denominator comes from the sizes reported in the asset list, not
            // from DownloadManager. For example, assets of 3,000,000 and 1,000,000 bytes give
            // 4,000,000.
            totalCumulativeBytes += asset.fileSize
        }

        // These are declared outside the coroutine so their values from the last pass are still
        // there for the final summary.
        var successfulDownloads = 0
        var failedOrCancelledDownloads = 0

        areDownloadsComplete = false  // Flag for early exit
        didUserPressCancelButton = false  // Reset at the start of a new download set
        logMessage("Downloading photos from KeepSafe with photoCount: ${assets.size} and totalBytes: (${fetchUserFormattedFileSizeBinary(totalCumulativeBytes)}")

        // Repeating observer to update ongoing notification and handle dialog completion
        CoroutineScope(Dispatchers.IO).launch {
            while (!areDownloadsComplete && !didUserPressCancelButton) {
                // DownloadManager reports each download's cumulative bytes, so all totals are
                // rebuilt from zero on every pass instead of being added to.
                totalCumulativeBytesSoFar = 0  // Reset to zero before each update
                successfulDownloads = 0
                failedOrCancelledDownloads = 0
                var isPausedDueToNoWifi = false
                val successfulDownloadIds = mutableSetOf<Long>()
                var isError = false

                for (downloadId in allDownloadIds) {
                    // use closes each cursor after one id is read; that is one query per download
                    // per second.
                    downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
                        if (cursor.moveToFirst()) {
                            val statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                            val status = cursor.getInt(statusColumn)
                            val bytesSoFarColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                            val bytesSoFar = cursor.getLong(bytesSoFarColumn)
                            // Bytes are added whatever the status, so a failed download still
                            // counts the bytes it received before failing.
                            totalCumulativeBytesSoFar += bytesSoFar

                            // Increment counters if complete or failure
                            when (status) {
                                // Success
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    // Successful ids are kept out of the Cancel intent, so
                                    // cancelling never removes finished files.
                                    successfulDownloadIds.add(downloadId)
                                    successfulDownloads++
                                }
                                // Pause
                                DownloadManager.STATUS_PAUSED -> {
                                    val pauseReasonId = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                                    // Only a wait for Wi-Fi changes the notification; other pause
                                    // reasons are logged and the notification keeps showing
                                    // "Downloading".
                                    if (pauseReasonId == DownloadManager.PAUSED_QUEUED_FOR_WIFI) {
                                        logMessage("DownloadManager has paused an Immich download due to no Wi-Fi")
                                        isPausedDueToNoWifi = true
                                    } else {
                                        logMessage("DownloadManager has paused an Immich download with pauseReasonId: $pauseReasonId")
                                    }
                                }
                                // Error
                                DownloadManager.STATUS_FAILED -> {
                                    // Every failure counts toward completion, but only
                                    // insufficient space changes the notification text.
                                    failedOrCancelledDownloads++
                                    val failureReasonId = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                                    if (failureReasonId == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                                        logMessage("DownloadManager has cancelled an Immich download due to insufficient free phone space")
                                        isError = true
                                    } else {
                                        logMessage("DownloadManager reported an error while downloading an Immich photo with failureReasonId: $failureReasonId")
                                    }
                                }
                            }
                        } else {
                            // A missing id counts as neither success nor failure, so while it is
                            // missing the completion sum can't reach totalExpectedDownloads.
                            logMessage("DownloadManager couldn't find Immich download with id: $downloadId")
                        }
                    }
                }

                // Calculate progress percentage
                val percentComplete = if (totalCumulativeBytes > 0) (totalCumulativeBytesSoFar * 100 / totalCumulativeBytes).toInt() else 0
                // Multiplying before dividing in Long keeps precision: 1,500,000 of 4,000,000
                // bytes gives 150,000,000 / 4,000,000 = 37 after truncation. A zero expected total
                // yields 0 instead of a division by zero.
                logMessage("Immich download progress: $percentComplete%, successful downloads: $successfulDownloads, failed downloads: $failedOrCancelledDownloads, and total downloads: $totalExpectedDownloads")

                // Update the notification
                val notificationTitle = if (!isPausedDueToNoWifi && !isError) { "Downloading KeepSafe photos" } else { "Paused KeepSafe downloads"}
                // If both flags are set, the Wi-Fi message takes priority over the space error.
                val notificationText =
                    if (isPausedDueToNoWifi) { "Waiting for Wi-Fi connection" }
                    else if (isError) { "Insufficient free space on phone" }
                    else { "Downloading... $percentComplete% ($successfulDownloads / $totalExpectedDownloads done)" }

                // Intent to cancel downloads
                val cancelIntent = Intent(App.appContext, CancelDownloadReceiver::class.java).apply {
                    // Failed ids stay in this list. For example, with ids {5, 6, 7} and 6
                    // finished, Cancel receives [5, 7].
                    putExtra("activeDownloadIds", (allDownloadIds - successfulDownloadIds).toLongArray())
                }
                // With request code 0 and FLAG_UPDATE_CURRENT, the same broadcast PendingIntent is
                // reused and its extras are replaced each pass, so Cancel always carries the
                // latest id list.
                val cancelPendingIntent = PendingIntent.getBroadcast(
                    App.appContext, 0,
                    cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // Intent to open the app
                val openIntent = Intent(App.appContext, MainActivity::class
                    .java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("showImmichDownloadInfoDialog", true)
                    // Singular or plural wording depends on how many downloads were enqueued, not
                    // on how many remain.
                    putExtra("alertTitle", if (allDownloadIds.size == 1) "Download in progress" else "Downloads in progress")
                    putExtra("alertMessage", if (allDownloadIds.size == 1) "Your KeepSafe download is still in progress." else "Your KeepSafe downloads are still in progress")
                }
                // This is an activity PendingIntent, so it stays separate from the broadcast one
                // even though both use request code 0.
                val openPendingIntent = PendingIntent.getActivity(
                    App.appContext, 0,
                    openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // Update the notification
                notificationBuilder.setProgress(100, percentComplete, (isPausedDueToNoWifi || isError))
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .clearActions()
                    .addAction(
                        android.R.drawable.ic_delete, "Cancel", cancelPendingIntent)
                    .addAction(
                        android.R.drawable.ic_dialog_info, "Open", openPendingIntent
                    )
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())

                // Break out of the loop when all downloads are done
                if (successfulDownloads + failedOrCancelledDownloads == totalExpectedDownloads) {
                    areDownloadsComplete = true
                    break
                }

                // Sets the polling interval and also the longest wait before the loop notices a
                // cancel.
                delay(1000)
            }

            // The set has ended, so its ids no longer need removing when the app re-opens
            prefs.activeDownloadManagerIds = emptySet()

            // After a cancel the counts are those from the last full pass. Example without cancel:
            // three enqueued, two succeed and one fails, giving the title "Downloads complete" and
            // the message "2 of 3 photos downloaded successfully". A cancel with no successes
            // falls through to "0 of N photos downloaded successfully".
            logMessage("Immich download completed with successful downloads: $successfulDownloads, failed downloads: $failedOrCancelledDownloads, and total downloads: $totalExpectedDownloads")

            // Get the appropriate dialog title, based on do all/some/none downloads fail or get cancelled
            val notificationTitle = if (didUserPressCancelButton && allDownloadIds.size == 1) {
                "Download cancelled"
            } else if (didUserPressCancelButton && allDownloadIds.size > 1) {
                "Downloads cancelled"
            } else if (failedOrCancelledDownloads == 0 && successfulDownloads == 1) {
                "Download complete"
            } else if ((failedOrCancelledDownloads == 0 && successfulDownloads > 1) || failedOrCancelledDownloads != totalExpectedDownloads) {
                "Downloads complete"
            } else {
                "Downloads failed"
            }

            // Get the appropriate dialog message
            val notificationMessage =  if (didUserPressCancelButton && successfulDownloads == 1) {
                "$successfulDownloads photo was downloaded"
            } else if (didUserPressCancelButton && successfulDownloads > 1) {
                "$successfulDownloads photos were downloaded"
            } else if (failedOrCancelledDownloads == 0 && successfulDownloads == 1) {
                "Photo downloaded successfully"
            } else if (failedOrCancelledDownloads == 0 && successfulDownloads > 1) {
                "All $successfulDownloads photos downloaded successfully"
            } else if (failedOrCancelledDownloads == totalExpectedDownloads) {
                "Something went wrong, and no photos could be downloaded"
            } else {
                "$successfulDownloads of $totalExpectedDownloads photos downloaded successfully"
            }

            // Intent to open the app
            val openIntent = Intent(App.appContext, MainActivity::class
                .java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("showImmichDownloadInfoDialog", true)
                putExtra("alertTitle", notificationTitle)
                // Only the dialog text gets the trailing period; the notification text below has
                // none.
                putExtra("alertMessage", "$notificationMessage.")
            }
            // Same request code and flags as the in-progress Open intent, so this replaces its
            // extras, and a tap now shows the summary dialog.
            val openPendingIntent = PendingIntent.getActivity(
                App.appContext, 0,
                openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Removes the bar and the ongoing flag so the summary can be dismissed, and drops the
            // Cancel action, leaving only Open.
            notificationBuilder.setProgress(0, 0, false)
                .setOngoing(false)
                .clearActions()
                .addAction(
                    android.R.drawable.ic_dialog_info, "Open", openPendingIntent
                )
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    /**
     * Does nothing unless the intent carries showImmichDownloadInfoDialog. Both Open intents built
     * above set alertTitle and alertMessage, which the !! calls require.
     */
    fun maybeHandleNotificationTappedIntent(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        } else if (intent.getBooleanExtra("showImmichDownloadInfoDialog", false)) {
            val dialogTitle = intent.getStringExtra("alertTitle")!!
            val dialogMessage = intent.getStringExtra("alertMessage")!!
            val keepsafeDownloadDirectoryRelativePath = App.appContext.getString(R.string.keepsafe_download_directory_relative_path)
            // The folder path goes both into the text and, on its own, as the second argument to
            // fetchBoldString.
            val directoryPathString = "\n\nPhotos are saved to this folder on your Android device:\n\n$keepsafeDownloadDirectoryRelativePath"
            showSimpleAlertDialog(
                context,
                dialogTitle,
                fetchBoldString(dialogMessage + directoryPathString, keepsafeDownloadDirectoryRelativePath)
            )
        }
    }

    // BroadcastReceiver for handling cancel action
    class CancelDownloadReceiver : BroadcastReceiver() {
        /**
         * The flag is set before the extra is checked, so the polling loop stops even when no ids
         * arrive.
         */
        override fun onReceive(context: Context, intent: Intent) {
            didUserPressCancelButton = true  // Tell the progress loop to stop
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadIdsToRemove = intent.getLongArrayExtra("activeDownloadIds")
            if (downloadIdsToRemove != null) {
                // DownloadManager.remove stops each listed download and deletes its partial file.
                downloadManager.remove(*downloadIdsToRemove)
            } else {
                return
            }
            val serviceIntent = Intent(context, ImmichBackgroundDownloadService::class.java)
            context.stopService(serviceIntent)  // Stop the service
        }
    }

}

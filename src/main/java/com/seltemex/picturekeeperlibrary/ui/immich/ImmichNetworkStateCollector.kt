/*
 * Reacts to each network state change by pausing, resuming or rebuilding the Immich upload queue,
 * but only while uploads are enabled. On unmetered connections it starts the background upload
 * service when the app is in the foreground on newer Android. It also resumes a paused queue,
 * unless the upload is still being set up or the user paused it. On metered connections it pauses,
 * unless a login is in progress or mobile data is allowed. When allowed, the queue is rebuilt in
 * the foreground or under the periodic worker, and otherwise paused until
 * ImmichLifecycleObserver.onStart rebuilds it. Losing the connection always pauses, and CONNECTING
 * changes nothing.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.ProcessLifecycleOwner
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState.CONNECTING
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState.METERED
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState.NO_CONNECTION
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState.UNMETERED
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.flow.FlowCollector

class ImmichNetworkStateCollector(private val manager: ImmichManager) :
    FlowCollector<NetworkState> {

    override suspend fun emit(value: NetworkState) {
        // A disabled upload feature ignores every network state, including NO_CONNECTION.
        if (!manager.isImmichUploadEnabled) {
            return
        }

        when (value) {
            UNMETERED -> {
                // Only start the upload service while the app is in the
                // foreground
                val isAppInForeground = ProcessLifecycleOwner.get()
                    .lifecycle.currentState.isAtLeast(STARTED)
                // These are the same conditions ImmichLifecycleObserver.onStart uses, plus a
                // foreground check, because this emission can arrive while the app is in the
                // background.
                if (VERSION.SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    !manager.isRunningFromPeriodicWorker &&
                    manager.allAssetsNeedingUpload.isNotEmpty() &&
                    isAppInForeground
                ) {
                    ImmichBackgroundUploadService.start()
                }

                // In these states the upload is not yet past login and the existing-asset check,
                // or the user paused it, so regaining wifi must not restart it.
                val nonResumableStates = listOf(
                    ImmichUploadState.NOT_STARTED,
                    ImmichUploadState.LOGGING_IN,
                    ImmichUploadState.CHECKING_EXISTING_ASSETS,
                    ImmichUploadState.PAUSED_BY_USER
                )
                // The queue must actually be paused, so a repeated UNMETERED emission on a running
                // queue does nothing.
                if (!nonResumableStates.contains(
                        manager.uploadState.value
                    ) &&
                    manager.immichQueue.isPaused.get()
                ) {
                    // The state is set before the queue resumes. With 0 pending assets it becomes
                    // COMPLETED, and with 5 it becomes UPLOADING.
                    manager.maybeSetUploadState(
                        if (manager.allAssetsNeedingUpload.isEmpty()) {
                            ImmichUploadState.COMPLETED
                        } else {
                            ImmichUploadState.UPLOADING
                        }
                    )
                    manager.immichQueue.resume()
                    logMessage(
                        "Resuming Immich upload queue because device has " +
                            "wifi connection " +
                            "(allAssetsNeedingUpload: " +
                            "${manager.allAssetsNeedingUpload.size})"
                    )
                }
            }

            METERED -> {
                // Pause on cellular unless a login is in progress or the user
                // allowed mobile data uploads
                if (!manager.isImmichLoginInProgress &&
                    !prefs.enableMobileDataForKeepSafe
                ) {
                    // This pause holds until a later UNMETERED emission, or until mobile data is
                    // allowed.
                    manager.maybeSetUploadState(
                        ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
                    )
                    manager.immichQueue.pause()
                    logMessage(
                        "Pausing Immich upload queue because device has " +
                            "cellular connection but not wifi"
                    )
                } else {
                    logMessage(
                        "Network connection changed to cellular, but we " +
                            "allow this with isImmichLoginInProgress: " +
                            "${manager.isImmichLoginInProgress} and " +
                            "enableMobileDataForKeepSafe: " +
                            "${prefs.enableMobileDataForKeepSafe}"
                    )
                    // Foreground means STARTED or later, which matches when
                    // ImmichLifecycleObserver.onStart runs.
                    val isAppInForeground = ProcessLifecycleOwner.get()
                        .lifecycle.currentState.isAtLeast(STARTED)
                    // In the background (outside the periodic worker) wait for
                    // the app to return to the foreground
                    if (!isAppInForeground &&
                        !manager.isRunningFromPeriodicWorker
                    ) {
                        manager.maybeSetUploadState(
                            ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
                        )
                        manager.immichQueue.pause()
                        logMessage(
                            "Network changed to cellular while app is " +
                                "backgrounded — pausing queue (resumes " +
                                "when app returns to foreground)"
                        )
                    } else {
                        // Rebuild the queue with every asset that still needs
                        // uploading
                    manager.immichQueue.clearQueue()
                    // Any earlier pause is cleared so the tasks queued below can run right away.
                    manager.immichQueue.resume()
                    // Every pending asset is queued again after the clear above, so the queue
                    // holds each one once.
                    for (asset in manager.allAssetsNeedingUpload) {
                        manager.uploadPhoneAsset(asset)
                    }
                    manager.maybeUploadContacts()
                    // Only a network pause is replaced, so a user pause or a failure remains.
                    if (manager.latestUploadState ==
                        ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
                    ) {
                        manager.maybeSetUploadState(
                            if (manager.allAssetsNeedingUpload.isEmpty()) {
                                ImmichUploadState.COMPLETED
                            } else {
                                ImmichUploadState.UPLOADING
                            }
                        )
                    }
                    logMessage(
                        "Switched to direct-enqueue mode for cellular " +
                            "uploads (allAssetsNeedingUpload: " +
                            "${manager.allAssetsNeedingUpload.size})"
                    )
                    }
                }
            }

            // This pauses regardless of the mobile-data preference or a login in progress.
            NO_CONNECTION -> {
                manager.maybeSetUploadState(
                    ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
                )
                manager.immichQueue.pause()
                logMessage(
                    "Pausing Immich upload queue because device has no " +
                        "network connection"
                )
            }

            // A transitional state leaves the queue and state as they were until a definite state
            // arrives.
            CONNECTING -> {
                // do nothing
            }
        }
        return
    }
}

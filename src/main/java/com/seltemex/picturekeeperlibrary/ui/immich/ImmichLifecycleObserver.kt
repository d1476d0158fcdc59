/*
 * Keeps Immich uploads in step with the app moving between foreground and background, taking into
 * account the current network and the mobile-data preference. When the app starts and uploads are
 * enabled, it does one of two things. On a metered network with mobile data allowed, it rebuilds
 * the upload queue from the manager's pending assets. On an unmetered network, it starts the
 * background upload service on newer Android versions. When the app stops, an active upload on a
 * metered network is paused, unless the periodic worker drives it, and the next start undoes that
 * pause. The other overrides only forward to the default behaviour.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState.METERED
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState.UNMETERED
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class ImmichLifecycleObserver(private val manager: ImmichManager) :
    DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        // When uploads are disabled, neither branch runs, so the queue and upload state are left
        // untouched.
        if (!manager.isImmichUploadEnabled) {
            return
        }

        val networkState = NetworkMonitor.getInstance().networkState.value
        if (networkState == METERED && prefs.enableMobileDataForKeepSafe) {
            // Mobile data uploads are allowed: rebuild the queue with every
            // asset that still needs uploading
            manager.immichQueue.clearQueue()
            // The queue is resumed here because onStop may have paused it while the app was in the
            // background.
            manager.immichQueue.resume()
            for (asset in manager.allAssetsNeedingUpload) {
                manager.uploadPhoneAsset(asset)
            }
            manager.maybeUploadContacts()
            // Only a network pause is lifted, so other states such as a user pause stay as they
            // are. With 0 pending assets the state becomes COMPLETED, and with 3 it becomes
            // UPLOADING.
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
                "App foregrounded on cellular — re-enqueued " +
                    "${manager.allAssetsNeedingUpload.size} assets and " +
                    "resumed Immich upload queue"
            )
        } else if (
            networkState == UNMETERED &&
            VERSION.SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE &&
            !manager.isRunningFromPeriodicWorker &&
            manager.allAssetsNeedingUpload.isNotEmpty()
        ) {
            // This needs Android 14 (API 34) or later, no periodic worker run in progress and at
            // least one pending asset.
            ImmichBackgroundUploadService.start()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // Pause an active upload on cellular when the app goes to the
        // background, unless the periodic worker is driving the upload
        if (!manager.isRunningFromPeriodicWorker &&
            NetworkMonitor.getInstance().networkState.value == METERED &&
            manager.latestUploadState == ImmichUploadState.UPLOADING
        ) {
            // Only an UPLOADING state is paused here, and the metered branch of onStart resumes it
            // when the app comes back.
            manager.immichQueue.pause()
            manager.maybeSetUploadState(
                ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
            )
            logMessage(
                "App backgrounded on cellular — pausing Immich upload " +
                    "queue (resumes when app returns to foreground)"
            )
        }
    }
}

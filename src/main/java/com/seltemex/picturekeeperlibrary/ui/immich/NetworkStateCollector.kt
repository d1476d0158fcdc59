/*
 * Reacts to each network state from a flow by pausing or resuming the manager's upload queue and
 * updating its upload state, and does nothing while upload is disabled. An unmetered connection
 * resumes a paused queue unless the upload state is one of four listed states. A metered
 * connection resumes the queue during login or for a sales host, and otherwise pauses it. Losing
 * the connection pauses the queue, and connecting is ignored. Where the state changes, it is set
 * before the queue is paused or resumed.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor.NetworkState
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.flow.FlowCollector

internal class NetworkStateCollector(private val manager: ImmichManager): FlowCollector<NetworkState> {

    override suspend fun emit(value: NetworkState) {

        if (!manager.isImmichUploadEnabled) {
            return
        }

        when (value) {
            NetworkState.UNMETERED -> {
                // In these states wifi does not resume the queue; for example, a queue in
                // PAUSED_BY_USER stays paused when wifi returns.
                val userActiveUploadStates = listOf(
                    ImmichUploadState.NOT_STARTED,
                    ImmichUploadState.LOGGING_IN,
                    ImmichUploadState.CHECKING_EXISTING_ASSETS,
                    ImmichUploadState.PAUSED_BY_USER
                )
                // Example: a queue paused in PAUSED_DUE_TO_NETWORK_STATUS is resumed; a queue that
                // is not paused is left alone whatever the state.
                if (manager.uploadState.value !in userActiveUploadStates &&
                    manager.immichQueue.isPaused.get()) {
                    // Here we change upload status immediately before trying to resume the queue.
                    val pendingUploadTaskCount = manager.immichQueue.pendingUploadTaskCount.value ?: 0
                    // A null pending count counts as 0 and gives COMPLETED; for example, 3 pending
                    // tasks give UPLOADING.
                    manager.maybeSetUploadState(
                        if (pendingUploadTaskCount == 0) ImmichUploadState.COMPLETED
                        else ImmichUploadState.UPLOADING
                    )
                    manager.immichQueue.resume()
                    logMessage("Resuming Immich upload queue because device has wifi connection " +
                            "(pendingUploadTaskCount: $pendingUploadTaskCount)")
                }
            }
            NetworkState.METERED -> {
                // Resume is called here without checking whether the queue is paused, and the
                // upload state is not changed.
                if (manager.isImmichLoginInProgress || manager.isUserSalesHost) {
                    logMessage(
                        "Network connection changed to cellular, but we allow this with " +
                                "isImmichLoginInProgress: ${manager.isImmichLoginInProgress}) and " +
                                "isUserSalesHost: ${manager.isUserSalesHost}"
                    )
                    manager.immichQueue.resume()
                    logMessage("Resuming Immich upload queue (if it was disabled) because device " +
                            "has cellular connection and user is sales host")
                }
                else {
                    // Same handling as having no connection, so metered networks keep uploads
                    // paused for everyone except the two allowed cases.
                    manager.maybeSetUploadState(ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS)
                    manager.immichQueue.pause()
                    logMessage(
                        "Pausing Immich upload queue because device has cellular connection " +
                                "but not wifi"
                    )
                }
            }
            NetworkState.NO_CONNECTION -> {
                manager.maybeSetUploadState(ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS)
                manager.immichQueue.pause()
                logMessage("Pausing Immich upload queue because device has no network connection")
            }
            // The queue keeps its current paused or running state until a settled network state
            // arrives.
            NetworkState.CONNECTING -> {
                // Nothing to do while connecting
            }
        }
    }
}

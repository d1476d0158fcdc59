package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Process-wide singleton, built only through initialize(). networkState starts as CONNECTING until
 * the first evaluation finishes.
 */
class NetworkMonitor private constructor(
    context: Context,
    private val shouldRegisterNetworkCallback: Boolean = true
) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    
    // State enum to represent all possible network states
    enum class NetworkState {
        CONNECTING,
        METERED,
        UNMETERED,
        NO_CONNECTION
    }
    
    // Private mutable state flow
    private val _networkState = MutableStateFlow(NetworkState.CONNECTING)
    
    // Public immutable network state flow
    val networkState: StateFlow<NetworkState> = _networkState
    
    // Coroutine scope for managing network monitoring
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())
    
    // Delay to tolerate transient no-connection states (e.g. dropped Wi-Fi before cellular failover)
    private val NO_CONNECTION_DELAY_MS = 1000L
    
    // Delay to hold CONNECTING state to prevent rapid transitions
    private val CONNECTING_DELAY_MS = 500L
    
    // Keep available network IDs so fallback selection can pick the best currently-available path.
    private val availableNetworks = mutableSetOf<Network>()

    /**
     * Set only when registration succeeds. While it is false the callback never fires,
     * availableNetworks stays empty and getBestNetworkState uses activeNetwork alone.
     */
    private var isNetworkCallbackRegistered = false
    
    // Job for delayed state changes
    private var connectingJob: kotlinx.coroutines.Job? = null
    private var noConnectionJob: kotlinx.coroutines.Job? = null

    companion object {
        @Volatile
        private var _instance: NetworkMonitor? = null

        /**
         * Throws until initialize() has completed once.
         */
        fun getInstance(): NetworkMonitor {
            return _instance ?: throw IllegalStateException("NetworkMonitor is not initialized. Call initialize(context) first.")
        }

        /**
         * Double-checked locking on the companion, so only the first call builds the instance.
         * Later calls are ignored, even with another context. The application context is kept so
         * no Activity is retained.
         */
        fun initialize(context: Context) {
            if (_instance == null) {
                synchronized(this) {
                    if (_instance == null) {
                        _instance = try {
                            NetworkMonitor(context.applicationContext, shouldRegisterNetworkCallback = true)
                        } catch (t: Throwable) {
                            logMessage(
                                "NetworkMonitor initialization failed: ${t.message}. Falling back to activeNetwork-only monitoring."
                            )
                            // If the first construction throws, a second instance is built that
                            // never registers the callback.
                            NetworkMonitor(context.applicationContext, shouldRegisterNetworkCallback = false)
                        }
                    }
                }
            }
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Callbacks arrive on a ConnectivityManager thread while IO threads iterate this set,
            // so every access locks on it.
            synchronized(availableNetworks) {
                availableNetworks.add(network)
            }
            updateNetworkState()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            updateNetworkState()
        }

        override fun onLost(network: Network) {
            synchronized(availableNetworks) {
                availableNetworks.remove(network)
            }
            updateNetworkState()
        }

        override fun onUnavailable() {
            updateNetworkState()
        }
    }

    init {
        // Transport types are alternatives: only internet-capable Wi-Fi, cellular or Ethernet
        // networks reach the callback and availableNetworks.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()

        // Register network callback
        if (shouldRegisterNetworkCallback) {
            try {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
                isNetworkCallbackRegistered = true
            } catch (e: SecurityException) {
                logMessage("Failed to register network callback due to SecurityException: ${e.message}. Using activeNetwork-only monitoring.")
            } catch (t: Throwable) {
                logMessage("Failed to register network callback: ${t.message}. Using activeNetwork-only monitoring.")
            }
        }

        // Initialize with current state
        scope.launch {
            // Gives a first state even when no callback was registered.
            updateNetworkState()
        }
    }

    private fun updateNetworkState() {
        // Reads the state and applies the transition inside a coroutine on a serial dispatcher.
        scope.launch {
            val bestState = getBestNetworkStateSafely()
            when {
                bestState == NetworkState.NO_CONNECTION -> {
                    // Cancel any CONNECTING timer
                    connectingJob?.cancel()
                    
                    // Use existing tolerance logic - wait 1 second before declaring NO_CONNECTION
                    // This smooths over transient states where one network drops but another is ready
                    if (noConnectionJob?.isActive != true) {
                        // Only one timer runs at a time. Repeated NO_CONNECTION signals do not
                        // restart it, so the state drops at most 1000 ms after the first signal.
                        // The re-check lets a reconnect during the wait win.
                        noConnectionJob = launch {
                            delay(NO_CONNECTION_DELAY_MS)
                            // Only update if still actually in no-connection state after delay
                            if (getBestNetworkStateSafely() == NetworkState.NO_CONNECTION && _networkState.value != NetworkState.NO_CONNECTION) {
                                _networkState.value = NetworkState.NO_CONNECTION
                                logMessage("Network state changed to NO_CONNECTION")
                            }
                        }
                    }
                }
                
                bestState == NetworkState.CONNECTING -> {
                    // Cancel any pending NO_CONNECTION timer
                    noConnectionJob?.cancel()
                    
                    // Apply immediate CONNECTING state (no delay)
                    if (_networkState.value != NetworkState.CONNECTING) {
                        _networkState.value = NetworkState.CONNECTING
                        logMessage("Network state changed to CONNECTING")
                    }
                }
                
                bestState == NetworkState.METERED || bestState == NetworkState.UNMETERED -> {
                    // Cancel any pending NO_CONNECTION timer
                    noConnectionJob?.cancel()
                    
                    // If we were in CONNECTING state, wait before transitioning to connected
                    if (_networkState.value == NetworkState.CONNECTING) {
                        connectingJob?.cancel()
                        // Each connected signal restarts this timer. Validated signals at t=0 and
                        // t=300 ms publish at t=800 ms, and only if a fresh read is still
                        // connected.
                        connectingJob = launch {
                            delay(CONNECTING_DELAY_MS)
                            // After delay, check if we're still in the same connected state
                            val currentBestState = getBestNetworkStateSafely()
                            if (_networkState.value == NetworkState.CONNECTING && 
                                (currentBestState == NetworkState.METERED || currentBestState == NetworkState.UNMETERED)) {
                                _networkState.value = currentBestState
                                logMessage("Network state changed to $currentBestState")
                            }
                        }
                    } else {
                        // No delay needed for state changes that aren't from CONNECTING
                        if (_networkState.value != bestState) {
                            _networkState.value = bestState
                            logMessage("Network state changed to $bestState")
                        }
                    }
                }
            }
        }
    }

    /**
     * Any read failure counts as NO_CONNECTION, so it passes through the one-second tolerance
     * instead of escaping a callback.
     */
    private fun getBestNetworkStateSafely(): NetworkState {
        return try {
            getBestNetworkState()
        } catch (e: SecurityException) {
            logMessage("SecurityException while reading network state: ${e.message}")
            NetworkState.NO_CONNECTION
        } catch (t: Throwable) {
            logMessage("Error while reading network state: ${t.message}")
            NetworkState.NO_CONNECTION
        }
    }

    private fun getBestNetworkState(): NetworkState {
        val active = connectivityManager.activeNetwork
        val activeState = capabilitiesToStatus(active?.let { connectivityManager.getNetworkCapabilities(it) })

        // If we could not register callback, rely on active network only.
        if (!isNetworkCallbackRegistered) return activeState

        // The active network is trusted directly only after the callback has reported it as
        // available.
        val isActiveKnown = synchronized(availableNetworks) {
            active != null && availableNetworks.contains(active)
        }

        // If active is known-good we can immediately trust it.
        if (active != null && isActiveKnown && activeState != NetworkState.NO_CONNECTION) {
            return activeState
        }

        // Fallback: choose best currently available network (e.g., Wi-Fi -> cellular failover gap).
        var bestState = NetworkState.NO_CONNECTION
        var hasConnecting = false
        synchronized(availableNetworks) {
            // Priority: any UNMETERED network returns at once, else METERED, else CONNECTING if
            // any is unvalidated. Networks without capabilities are skipped. The return exits
            // getBestNetworkState, and the lock is released on the way out.
            availableNetworks.forEach { network ->
                val caps = connectivityManager.getNetworkCapabilities(network) ?: return@forEach
                when (capabilitiesToStatus(caps)) {
                    NetworkState.UNMETERED -> return NetworkState.UNMETERED
                    NetworkState.METERED -> bestState = NetworkState.METERED
                    NetworkState.CONNECTING -> hasConnecting = true
                    NetworkState.NO_CONNECTION -> Unit
                }
            }
        }

        if (bestState != NetworkState.NO_CONNECTION) return bestState
        if (hasConnecting) return NetworkState.CONNECTING

        // Final fallback: trust the active network's state only if it is a known available network.
        return if (isActiveKnown) activeState else NetworkState.NO_CONNECTION
    }

    /**
     * No capabilities or no INTERNET maps to NO_CONNECTION. INTERNET without VALIDATED maps to
     * CONNECTING. VALIDATED plus NOT_METERED maps to UNMETERED, otherwise METERED.
     */
    private fun capabilitiesToStatus(capabilities: NetworkCapabilities?): NetworkState {
        if (capabilities == null) return NetworkState.NO_CONNECTION

        // Check if we have basic connectivity
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return NetworkState.NO_CONNECTION
        }

        // Check if we're validating the connection (connecting state)
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return NetworkState.CONNECTING
        }

        // Check if we're on an unmetered connection
        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
            return NetworkState.UNMETERED
        }

        return NetworkState.METERED
    }

    /**
     * Once the scope is cancelled, later callbacks launch nothing, so networkState stops changing.
     */
    fun cleanup() {
        scope.cancel()
        noConnectionJob?.cancel()
        connectingJob?.cancel()
    }
}

package com.seltemex.picturekeeperlibrary

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignInUserRequest
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichManager
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichUploadState
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.stubs.immich.ImmichStandIn
import com.seltemex.stubs.phototools.PhotoToolsStandIn
import com.seltemex.stubs.pkcapi.PkcApiStandIn
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The stand-ins from stubs/ that the app reaches over the network, on this machine at the ports
 * its settings name.
 */
object StandIns {

    lateinit var pkcApi: PkcApiStandIn

    /** The AI photo tools service (magic erase, retouch, …), at R.string.url_photo_tools_api. */
    lateinit var photoTools: PhotoToolsStandIn

    /** The KeepSafe / Photo Search Tools library server, once [startImmich] has run. */
    var immich: ImmichStandIn? = null

    fun start() {
        AppRunner.forgetFileProviderRoots()
        pkcApi = PkcApiStandIn().also { it.start() }
        photoTools = PhotoToolsStandIn().start()
    }

    /**
     * Starts the Immich stand-in on a free port and wires the API stand-in's KeepSafe sign-in to
     * it, as the company's server hands the app its library server and a session there.
     */
    fun startImmich(): ImmichStandIn {
        val server = ImmichStandIn(requestedPort = 0).start()
        immich = server
        pkcApi.keepSafeServerUrl = server.baseUrl
        pkcApi.keepSafeSignIn = { user ->
            server.openSession("${user.id}@keepsafe.example", "${user.firstName} ${user.lastName}", user.keepSafeQuotaSizeInBytes)
                .let { PkcApiStandIn.KeepSafeSession(it.accessToken, it.userId) }
        }
        return server
    }

    /** Signs [email] in through the app's API client and stores the user as SignInFragment does. */
    fun signIn(email: String, password: String) {
        val response = PkcApiService.createRxJavaPkcApiService()
            .signIn(SignInUserRequest(email, password, null)).blockingGet()
        prefs.user = response.user!!
        prefs.isUserLoggedIn = true
        prefs.userToken = response.token!!
    }

    /**
     * Puts the phone on Wi-Fi, as the app's NetworkMonitor and its own network checks see it
     * (Robolectric's default network has no validated internet, which reads as no connection).
     * The monitor is made once per process with the first test's ConnectivityManager, so that one
     * is told as well as this test's.
     */
    fun phoneOnWifi() {
        val monitor = NetworkMonitor.getInstance()
        val monitorsConnectivityManager = NetworkMonitor::class.java.getDeclaredField("connectivityManager")
            .apply { isAccessible = true }.get(monitor) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        }
        setOf(monitorsConnectivityManager, App.appContext.getSystemService(ConnectivityManager::class.java)).forEach { manager ->
            val network = manager.activeNetwork ?: ShadowNetwork.newInstance(1)
            shadowOf(manager).setNetworkCapabilities(network, capabilities)
            // Robolectric clears registered callbacks between tests, while the monitor (a process
            // singleton) registered its own in the first one, so it is called directly too.
            val monitorsCallback = NetworkMonitor::class.java.getDeclaredField("networkCallback")
                .apply { isAccessible = true }.get(monitor) as ConnectivityManager.NetworkCallback
            (shadowOf(manager).networkCallbacks + monitorsCallback).forEach {
                it.onAvailable(network)
                it.onCapabilitiesChanged(network, capabilities)
            }
        }
        AppRunner.waitUntil { monitor.networkState.value == NetworkMonitor.NetworkState.UNMETERED }
    }

    /**
     * Turns the library uploads off and lets the upload queue (a singleton that outlives the test)
     * finish what it has started while the stand-ins still answer, so that nothing of this test
     * runs on into the next one.
     */
    fun drainImmichQueue() {
        prefs.isKeepSafeEnabled = false
        prefs.isPhotoSearchToolsEnabled = false
        val manager = ImmichManager.instance
        manager.clearImmichTaskQueue()
        manager.immichQueue.resume()
        var drained = false
        manager.immichQueue.addTask(task = { }) { drained = true }
        AppRunner.waitUntil(30_000) { drained }
        // A stopped upload state (a quota stop above all) would carry over to the next test's
        // account; it is let go the way a failure followed by a fresh start lets it go.
        manager.maybeSetUploadState(ImmichUploadState.FAILED)
        manager.maybeSetUploadState(ImmichUploadState.NOT_STARTED)
    }

    fun stop() {
        immich?.stop()
        immich = null
        pkcApi.stop()
        photoTools.stop()
    }
}

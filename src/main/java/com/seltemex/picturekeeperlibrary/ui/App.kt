package com.seltemex.picturekeeperlibrary.ui

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichLifecycleObserver
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichManager
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichPeriodicUploadWorker
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.logging.PaywallEntryPoint
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHome
import com.seltemex.picturekeeperlibrary.utils.logging.seedStickyUserPropertiesAtLaunch
import com.seltemex.picturekeeperlibrary.utils.logging.startLogging
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import com.seltemex.picturekeeperlibrary.utils.storage.getDeviceNameDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The process-wide preferences, created in App.onCreate before any activity starts.
 */
lateinit var prefs: Prefs
    private set

/**
 * The application. Holds the process-wide state that screens and services read through the
 * companion, and performs the start-up duties nothing else performs: logging, the network
 * monitor and the sticky analytics properties.
 */
class App : Application(), Configuration.Provider {

    /** WorkManager also starts on first use where the start-up provider hasn't run. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        prefs = Prefs(this)
        // The stored mode is mirrored here, so the running process matches the stored value.
        isManualBackup = prefs.performBackupsManually
        deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
        // The marketing name, where the shipped device list knows this phone, replaces it once
        // read; Room reads off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            getDeviceNameDatabase(this@App).deviceNameDao.findDevice(Build.DEVICE, Build.MODEL)
                ?.marketingName?.let { deviceName = it }
        }

        // Firebase reads its project settings from the resources, as its start-up provider would.
        FirebaseApp.initializeApp(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        crashlytics = FirebaseCrashlytics.getInstance()

        startLogging(this)
        NetworkMonitor.initialize(this)
        // Immich uploads: the manager is made here on the main thread, follows the app between
        // foreground and background, and the periodic worker stays scheduled while uploads are on.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ImmichLifecycleObserver(ImmichManager.instance))
        ImmichPeriodicUploadWorker.schedulePeriodicWorker(this)
        prefs.numberOfAppLaunches += 1
        seedStickyUserPropertiesAtLaunch()
        // KeepSafe's billing, for a user who is signed in already.
        RevenueCatRepository.configureRevenueCat()

        // A crash shows its details on the crash screen, which restarts the app.
        CaocConfig.Builder.create()
            .errorActivity(MyCustomCrashScreenActivity::class.java)
            .apply()
        CustomActivityOnCrash.install(this)
        PhoneHome.getInstance().sendEarlyPhoneHomeOnce("App launched")
    }

    companion object {
        /** The application context; set first thing in onCreate. */
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        /** True when backups are staged for the user to finish on a computer (UB SSD mode). */
        var isManualBackup = false

        /** The phone's name, used as the folder name of its backups on the drive. */
        var deviceName = ""

        /** When null the analytics events are dropped. */
        var firebaseAnalytics: FirebaseAnalytics? = null
        lateinit var crashlytics: FirebaseCrashlytics

        var shouldShowRating = false
        var wasRatingPrompted = false
        var shouldShowPromoAppliedOverlay = false

        /** Handed from the screen that opens the paywall to the paywall, which clears them. */
        var pendingPaywallEntryPoint: PaywallEntryPoint? = null
        var pendingPaywallPromoName: String? = null
    }
}

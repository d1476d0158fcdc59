package com.seltemex.picturekeeperlibrary.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.system.ErrnoException
import android.system.OsConstants
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.net.Inet4Address

private const val DEVICE_TOOLS_TAG = "DeviceTools"

/** What [wifiIpAddress] reports when the phone has no Wi-Fi address. */
private const val NO_IP_ADDRESS = "0.0.0.0"

/**
 * Vibrates the phone for [milliseconds], e.g. 100 ms as a nudge when a tap can't be done, or 2 s so
 * a tester notices an event. Phones without a vibrator do nothing.
 */
fun vibrateForSpecifiedTime(milliseconds: Long) {
    val context = App.appContext
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
    if (vibrator == null || !vibrator.hasVibrator()) return

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(milliseconds)
    }
}

/**
 * Whether the app holds [permission] (a Manifest.permission name) right now.
 */
fun userGrantedPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(App.appContext, permission) == PackageManager.PERMISSION_GRANTED

/**
 * The permissions that give access to the photo library on this Android version, asked for together
 * with RequestMultiplePermissions. The result handlers read them the same way:
 *  - API 33+: READ_MEDIA_IMAGES or READ_MEDIA_VIDEO is full access.
 *  - API 34+: READ_MEDIA_VISUAL_USER_SELECTED is access to the photos the user picked.
 *  - Older versions: WRITE_EXTERNAL_STORAGE (which brings read access with it) is full access.
 * ACCESS_MEDIA_LOCATION (API 29+) keeps the photos' location data; a denial of it alone is ignored.
 */
fun fetchPhotosPermissionsToRequest(): Array<String> {
    val permissions = mutableListOf<String>()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
        permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        }
    } else {
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
    }
    return permissions.toTypedArray()
}

/**
 * How much of the photo library the app may read now, judged the way the permission result
 * handlers judge a grant: full access wins over the user's own selection (API 34+).
 */
fun fetchPhotoPermissionState(context: Context): PhotoPermissionState {
    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        when {
            isGranted(Manifest.permission.READ_MEDIA_IMAGES) ||
                isGranted(Manifest.permission.READ_MEDIA_VIDEO) -> PhotoPermissionState.FULL_ACCESS
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                isGranted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) -> PhotoPermissionState.USER_SELECTED
            else -> PhotoPermissionState.NO_ACCESS
        }
    } else if (isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        PhotoPermissionState.FULL_ACCESS
    } else {
        PhotoPermissionState.NO_ACCESS
    }
}

/**
 * Whether the app may read the phone's photo storage, so a changed library can be uploaded again.
 * Below API 29 the KeepSafe permission chain also asks for WRITE_EXTERNAL_STORAGE, so it must be
 * held there too.
 */
fun isStoragePermissionGranted(): Boolean {
    if (fetchPhotoPermissionState(App.appContext) == PhotoPermissionState.NO_ACCESS) return false
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
        userGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/**
 * Google sign-in and Play purchases need Google Play services installed, enabled and up to date.
 */
fun isGooglePlayServicesAvailable(): Boolean =
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.appContext) == ConnectionResult.SUCCESS

/** The capabilities of the network the phone uses by default, or null with no network. */
private fun fetchActiveNetworkCapabilities(): NetworkCapabilities? {
    val connectivityManager =
        App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
    val activeNetwork = connectivityManager.activeNetwork ?: return null
    return connectivityManager.getNetworkCapabilities(activeNetwork)
}

/**
 * Whether the phone's default network offers internet access. Unlike NetworkMonitor, a network not
 * yet validated counts, so a check made while Wi-Fi is still connecting does not fail.
 */
fun isConnectedToInternet(): Boolean =
    fetchActiveNetworkCapabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

/**
 * Whether the phone's default network is Wi-Fi.
 */
fun isConnectedToWiFi(): Boolean =
    fetchActiveNetworkCapabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

/**
 * The phone's IPv4 address on Wi-Fi, e.g. "192.168.1.23", for diagnostics; "0.0.0.0" when the
 * default network is not Wi-Fi or has no IPv4 address.
 */
fun wifiIpAddress(): String {
    val connectivityManager =
        App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NO_IP_ADDRESS
    val activeNetwork = connectivityManager.activeNetwork ?: return NO_IP_ADDRESS
    val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
    if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != true) return NO_IP_ADDRESS

    return connectivityManager.getLinkProperties(activeNetwork)
        ?.linkAddresses
        ?.map { it.address }
        ?.firstOrNull { it is Inet4Address }
        ?.hostAddress
        ?: NO_IP_ADDRESS
}

/**
 * The battery's charge in percent (0-100), or -1 when the phone reports none. Read from
 * BatteryManager, else from the last sticky ACTION_BATTERY_CHANGED broadcast.
 */
fun fetchCurrentBatteryPercentage(): Int {
    val context = App.appContext
    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
    val capacity = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: Int.MIN_VALUE
    // Phones that don't support the property answer 0 or Int.MIN_VALUE.
    if (capacity > 0) return capacity

    // A null receiver only reads the sticky broadcast; nothing is registered.
    val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
    return if (level >= 0 && scale > 0) level * 100 / scale else -1
}

/**
 * Bytes free for the app on the phone's internal storage, or -1 when it can't be read.
 */
val phoneFreeSpace: Long
    get() = try {
        StatFs(Environment.getDataDirectory().path).availableBytes
    } catch (e: IllegalArgumentException) {
        logMessage(DEVICE_TOOLS_TAG, "Couldn't read the phone's free space: ${e.localizedMessage}")
        -1
    }

/**
 * Size in bytes of the phone's internal storage, or -1 when it can't be read.
 */
val phoneTotalSpace: Long
    get() = try {
        StatFs(Environment.getDataDirectory().path).totalBytes
    } catch (e: IllegalArgumentException) {
        logMessage(DEVICE_TOOLS_TAG, "Couldn't read the phone's storage size: ${e.localizedMessage}")
        -1
    }

/**
 * Whether [throwable], or any exception that caused it, reports that the storage written to is
 * full (ENOSPC). When it does, that is logged under [tag].
 */
fun isOutOfSpaceException(tag: String, throwable: Throwable): Boolean {
    var current: Throwable? = throwable
    // A cause chain may loop back on itself, so each exception is looked at once.
    val seen = mutableSetOf<Throwable>()
    while (current != null && seen.add(current)) {
        val isOutOfSpace = (current is ErrnoException && current.errno == OsConstants.ENOSPC) ||
            current.message?.contains("ENOSPC") == true ||
            current.message?.contains("No space left on device", ignoreCase = true) == true
        if (isOutOfSpace) {
            logMessage(tag, "The device is out of space: ${current.message}")
            return true
        }
        current = current.cause
    }
    return false
}

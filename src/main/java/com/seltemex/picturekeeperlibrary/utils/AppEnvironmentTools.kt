package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import androidx.core.content.pm.PackageInfoCompat

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs

import java.util.Calendar

/*
 * What the app runs on and how: test account, debug build, sales host, version, device kind, and
 * the log tag of a class.
 */

/**
 * The simple class name, used as the log tag: logMessage(TAG, "..."). Anonymous classes have no
 * simple name, so they fall back to the last part of the binary name (e.g. "HomeFragment$1").
 */
val Any.TAG: String
    get() = javaClass.simpleName.ifEmpty { javaClass.name.substringAfterLast('.') }

/**
 * True while the signed-in account is the QA test account (TEST_EMAIL). It turns on Logcat output
 * and the testers' defaults in Prefs (unlocked drives, hidden prompts, SAF reset, forced clones).
 * Compared without case, so the account signed in with other capitals still counts.
 */
val appIsInTestMode: Boolean
    get() = prefs.user.email.equals(TEST_EMAIL, ignoreCase = true)

/**
 * True for a debuggable build (android:debuggable, set for debug builds by the build tools). Release
 * builds never are, so the mock subscription states, the inference debug buttons and the lifted
 * photo-tool quota stay out of users' hands.
 */
fun isAppInDebugMode(): Boolean =
    (App.appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

/**
 * True for an account the company marks as a sales host. The flag is kept in prefs, the same value
 * ImmichManager.isUserSalesHost starts from.
 */
fun isUserSalesHost(): Boolean = prefs.userIsSalesHost

/**
 * The versionName of the installed package, as reported in logs and phone-home data. "unknown"
 * when the package declares none.
 */
val appVersionNumber: String
    get() = App.appContext.packageManager
        .getPackageInfo(App.appContext.packageName, 0)
        .versionName ?: "unknown"

/**
 * The line under the home and intro screens, e.g. "Version 5.2.1 (521)": the version name and
 * the version code, so support can tell builds of one version apart.
 */
fun getAppVersionInfo(context: Context): String {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
    return "Version ${packageInfo.versionName ?: "unknown"} ($versionCode)"
}

/**
 * The copyright line of the manual backup screen. Testers see the drive's current state there
 * instead, as reported by PKDrive, so a screenshot tells what the app believed about the drive.
 */
fun getCopyrightInfoOrDriveStateInfo(context: Context): String {
    if (appIsInTestMode) {
        val driveState = PKDrive.instance.driveStateMediator.value
        val mediaState = PKDrive.instance.lastStorageMediaStateString.ifEmpty { "none" }
        return "Drive state: ${driveState?.javaClass?.simpleName ?: "none"}, media state: $mediaState"
    }
    // Same line as the intro screen: the home_copyright format with the current year.
    return String.format(context.getString(R.string.home_copyright), Calendar.getInstance().get(Calendar.YEAR))
}

/**
 * ChromeOS runs Android apps in ARC, which announces itself through these system features.
 */
fun isChromeOS(): Boolean {
    val packageManager: PackageManager = App.appContext.packageManager
    return packageManager.hasSystemFeature("org.chromium.arc") ||
            packageManager.hasSystemFeature("org.chromium.arc.device_management")
}

/**
 * A phone-sized screen: smallest width under 600dp (the usual tablet line) and not a Chromebook.
 * Phones get two-line product labels.
 */
val deviceIsPhone: Boolean
    get() = !isChromeOS() && App.appContext.resources.configuration.smallestScreenWidthDp < 600

/**
 * Where the SSD can be written directly (a Chromebook, whose Pro SSD guide covers it), so choosing
 * the SSD product does not switch to manual backup. Phones back up to the SSD manually.
 */
val deviceDefaultsToSsdDirectBackupMode: Boolean
    get() = isChromeOS()

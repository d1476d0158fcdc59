package com.seltemex.picturekeeperlibrary.utils

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

/*
 * Which product module this build is, and the names and modes that follow from it.
 *
 * The module is a setting of the build (R.string.app_module in res/values/module.xml), not a guess
 * made at run time, so every check below gives the same answer for the life of the install.
 */

private const val MODULE_PICTURE_KEEPER_CONNECT = "Picture Keeper Connect"
private const val MODULE_PICTURE_KEEPER_CONNECT_AMAZON = "Picture Keeper Connect Amazon"
private const val MODULE_PICTURE_KEEPER_PRO_SSD = "Picture Keeper Pro SSD"
private const val MODULE_PHOTO_STICK_PRO = "Photo Stick Pro"
private const val MODULE_ULTIMATE_BACKUP = "Ultimate Backup"
private const val MODULE_ULTIMATE_BACKUP_CHROMEBOOK = "Ultimate Backup Chromebook"

/**
 * The module named by R.string.app_module. Read once: the value is fixed in the build, and the
 * checks below run on hot paths (list binding, every Google Photos scope lookup). A value that is
 * not in moduleIdentifiers is a broken build, so it fails at the first check instead of quietly
 * acting as some other module.
 */
private val appModule: String by lazy {
    val module = App.appContext.getString(R.string.app_module)
    check(module in moduleIdentifiers) {
        "R.string.app_module \"$module\" is not one of moduleIdentifiers: $moduleIdentifiers"
    }
    module
}

/**
 * The Ultimate Backup phone module itself; its Chromebook sibling is not included (see
 * isAnyUbModule). Only this module has the 4-in-1/SSD product choice stored in prefs and checks
 * drives against the UB 4-in-1 whitelist.
 */
fun isUltimateBackup(): Boolean = appModule == MODULE_ULTIMATE_BACKUP

fun isUbChromebook(): Boolean = appModule == MODULE_ULTIMATE_BACKUP_CHROMEBOOK

/**
 * Either Ultimate Backup module. UB modules get read-only Google Photos access and their own
 * permission walkthrough.
 */
fun isAnyUbModule(): Boolean = isUltimateBackup() || isUbChromebook()

/**
 * Every module that is not an Ultimate Backup one; the app reports itself as "pk" or "ub", so the
 * two groups together cover every module.
 */
fun isAnyPkModule(): Boolean = appModule in listOf(
    MODULE_PICTURE_KEEPER_CONNECT,
    MODULE_PICTURE_KEEPER_CONNECT_AMAZON,
    MODULE_PICTURE_KEEPER_PRO_SSD,
    MODULE_PHOTO_STICK_PRO
)

/**
 * The Connect app, whichever store it ships through. Its support articles are the PK ones.
 */
fun isPictureKeeperConnect(): Boolean =
    appModule == MODULE_PICTURE_KEEPER_CONNECT || appModule == MODULE_PICTURE_KEEPER_CONNECT_AMAZON

/**
 * The Pro SSD module, whose user guide is the Chromebook one.
 */
fun isPkProSsd(): Boolean = appModule == MODULE_PICTURE_KEEPER_PRO_SSD

/**
 * UB module with the SSD drive chosen, by either product screen (UB_SSD from the older one, SSD
 * from the newer). Prefs throws when another module reads the UB product values, so the module is
 * checked first.
 */
fun isInUbSsdMode(): Boolean = isUltimateBackup() && prefs.userSelectedProduct.let {
    it == Prefs.UserSelectedProduct.UB_SSD || it == Prefs.UserSelectedProduct.SSD
}

/**
 * UB module with the 4-in-1 drive chosen (UB_4_IN_1 from the older product screen, CLASSIC, the
 * 4-in-1 tile, from the newer).
 */
fun isInUb4in1Mode(): Boolean = isUltimateBackup() && prefs.userSelectedProduct.let {
    it == Prefs.UserSelectedProduct.UB_4_IN_1 || it == Prefs.UserSelectedProduct.CLASSIC
}

/**
 * The brand a user knows the product by: "Please insert your <name> drive", "<name>'s secure
 * servers", "a different <name> account".
 */
private val brandName: String
    get() = when (appModule) {
        MODULE_ULTIMATE_BACKUP, MODULE_ULTIMATE_BACKUP_CHROMEBOOK -> "Ultimate Backup"
        MODULE_PHOTO_STICK_PRO -> "Photo Stick"
        else -> "Picture Keeper"
    }

/**
 * The brand as it names the drive, e.g. "Saving to <name>...", "Please select your <name> drive".
 */
val shortDriveName: String
    get() = brandName

/**
 * The brand as it names the app, e.g. "Don't have a <name> drive?".
 */
val shortAppName: String
    get() = brandName

/**
 * The app's full name as the system lists it, e.g. "<name> doesn't have full access to your
 * photos". The store variants (Amazon) and platform variants (Chromebook) carry the name of the
 * app they are a build of.
 */
val longAppName: String
    get() = when (appModule) {
        MODULE_PICTURE_KEEPER_CONNECT_AMAZON -> MODULE_PICTURE_KEEPER_CONNECT
        MODULE_ULTIMATE_BACKUP_CHROMEBOOK -> MODULE_ULTIMATE_BACKUP
        else -> appModule
    }

/**
 * The short brand for text that can mean the app, the company's service or the drive.
 */
fun getShortAppOrDriveName(): String = brandName

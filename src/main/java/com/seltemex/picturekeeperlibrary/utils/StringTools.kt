package com.seltemex.picturekeeperlibrary.utils

import android.annotation.SuppressLint
import android.provider.Settings
import android.util.Patterns

import com.seltemex.picturekeeperlibrary.ui.App

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID

/*
 * Identifiers and small string checks.
 */

/**
 * Lower-case letters and digits only: the strings become file names on FAT-formatted drives, which
 * ignore case, so mixed case would only add names that collide.
 */
private const val RANDOM_STRING_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789"

private val secureRandom = SecureRandom()

/**
 * A random string of [length] characters from RANDOM_STRING_CHARACTERS, e.g. a temporary file name
 * or the per-file hash column of the drive's data file.
 */
fun randomString(length: Int): String = buildString(length) {
    repeat(length) {
        append(RANDOM_STRING_CHARACTERS[secureRandom.nextInt(RANDOM_STRING_CHARACTERS.length)])
    }
}

/**
 * A UUID in version-4 form that is the same every time for the same [seed]: the SHA-256 of the seed
 * supplies the 122 free bits, and the version and variant bits are set as RFC 4122 requires. Used
 * where an id must be stable without being stored (the RevenueCat app user id of an account).
 */
fun fetchV4Uuid(seed: String): String {
    val hash = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8))
    hash[6] = ((hash[6].toInt() and 0x0f) or 0x40).toByte() // version 4
    hash[8] = ((hash[8].toInt() and 0x3f) or 0x80).toByte() // IETF variant
    var mostSignificant = 0L
    var leastSignificant = 0L
    for (i in 0 until 8) mostSignificant = (mostSignificant shl 8) or (hash[i].toLong() and 0xff)
    for (i in 8 until 16) leastSignificant = (leastSignificant shl 8) or (hash[i].toLong() and 0xff)
    return UUID(mostSignificant, leastSignificant).toString()
}

/**
 * This device's id as a UUID, derived from Settings.Secure.ANDROID_ID. ANDROID_ID stays the same
 * across reinstalls of the app (it changes only with a factory reset or another signing key), so
 * the phone-home data of one phone lines up over time; the value itself is not sent.
 */
@SuppressLint("HardwareIds")
fun fetchDeviceUuid(): String {
    val androidId = Settings.Secure.getString(App.appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    return fetchV4Uuid(androidId)
}

/**
 * The "deviceId" the Immich server files this phone's uploads under. The app lists its uploads by
 * this id and matches them with the phone's assets, so it must not change between launches or
 * reinstalls: it is the device's own UUID.
 */
fun fetchDeviceUuidForImmich(): String = fetchDeviceUuid()

/**
 * Each space-separated word with its first letter upper-case and the rest lower-case, e.g.
 * "JANE doe" gives "Jane Doe". Runs of spaces are kept as they are.
 */
fun toTitleCase(s: String): String = s.split(" ").joinToString(" ") { word ->
    word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
}

/**
 * An address of the form name@domain.tld, checked with Android's own email pattern.
 */
fun String.isValidEmail(): Boolean = isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * True for one or more decimal digits and nothing else, e.g. "03"; callers go on to toInt(), so a
 * sign, a decimal point or spaces make it false.
 */
fun String.isNumeric(): Boolean = isNotEmpty() && all { it in '0'..'9' }

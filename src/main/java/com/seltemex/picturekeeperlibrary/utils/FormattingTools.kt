package com.seltemex.picturekeeperlibrary.utils

import android.text.format.Formatter

import com.seltemex.picturekeeperlibrary.ui.App

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

/*
 * Sizes and counts turned into text. The binary and decimal forms are kept apart on purpose (as
 * BYTES_PER_MB and BYTES_PER_MIB are in Constants.kt): a "64 GB" drive holds about 59.6 GiB.
 */

private val BINARY_UNITS = listOf("B", "KiB", "MiB", "GiB", "TiB")
private val DECIMAL_UNITS = listOf("B", "kB", "MB", "GB", "TB")

/**
 * The size the way the system's own storage screens show it (Android's Formatter, in the user's
 * locale).
 */
fun fetchUserFormattedFileSize(bytes: Long): String = Formatter.formatFileSize(App.appContext, bytes)

/**
 * Binary units, e.g. 1,572,864 gives "1.50 MiB". Under 1 KiB the plain byte count is shown. The
 * number format is fixed (Locale.US) because these strings go to logs that support reads.
 */
fun fetchUserFormattedFileSizeBinary(bytes: Long): String =
    formatWithUnits(bytes, BYTES_PER_KIB.toDouble(), BINARY_UNITS)

/**
 * Decimal units, e.g. 64,000,000,000 gives "64.00 GB", as drives are sold.
 */
fun fetchUserFormattedFileSizeDecimal(bytes: Long): String =
    formatWithUnits(bytes, 1000.0, DECIMAL_UNITS)

private fun formatWithUnits(bytes: Long, step: Double, units: List<String>): String {
    if (bytes > -step && bytes < step) {
        return "$bytes ${units[0]}"
    }
    var value = bytes.toDouble()
    var unitIndex = 0
    // Stops at the largest unit, so a huge value reads e.g. "2048.00 TiB" rather than overflowing
    // the list.
    while ((value >= step || value <= -step) && unitIndex < units.lastIndex) {
        value /= step
        unitIndex++
    }
    return String.format(Locale.US, "%.2f %s", value, units[unitIndex])
}

/**
 * Whole GiB as text, the form analytics parameters take: 64,000,000,000 bytes (a "64 GB" drive)
 * gives "60". Rounding to whole GiB groups drives of one marketed size together even though each
 * formats to a slightly different byte count.
 */
fun bytesToGiBWithRoundingForGoogleAnalytics(bytes: Long): String =
    (bytes.toDouble() / BYTES_PER_GIB).roundToLong().toString()

/**
 * Decimal GB as a Float, e.g. 64,000,000,000 gives 64.0; the phone-home form takes drive sizes in
 * the units they are sold in.
 */
fun fetchStorageSizeInGbAsFloat(bytes: Long): Float = (bytes.toDouble() / BYTES_PER_GB).toFloat()

/**
 * Grouped with commas whatever the device locale, e.g. 12345 gives "12,345", to match the English
 * text it is put into.
 */
fun Int.formatNumberWithCommas(): String = NumberFormat.getNumberInstance(Locale.US).format(this)

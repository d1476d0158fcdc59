package com.seltemex.picturekeeperlibrary.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/*
 * Timestamps (epoch milliseconds) to text and back. SimpleDateFormat is not thread-safe, so each
 * call makes its own; uploads and scans call these from several threads.
 */

/**
 * Local time in the camera naming style, to the millisecond, e.g. "20240131_142530123". Files the
 * app names this way sort by time, two snaps in one second still differ, and
 * parseCreationTimestampFromFileName reads the time back from the name.
 */
fun getFormattedStringForFilename(timestamp: Long): String =
    SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date(timestamp))

/**
 * Local date and time for people reading a list or a report, e.g. "2024-01-31 14:25:30".
 */
fun getFormattedStringFromDate(timestamp: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(timestamp))

/**
 * ISO-8601 in UTC with milliseconds, e.g. "2024-01-31T20:25:30.123Z", the form the Immich server
 * takes for an asset's created and modified times.
 */
fun getZuluTimestamp(timestamp: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(timestamp))

/**
 * The year of this date in the device's time zone.
 */
fun Date.getYearFromDate(): Int = Calendar.getInstance().apply { time = this@getYearFromDate }.get(Calendar.YEAR)

/**
 * Reads an RFC 3339 timestamp as the Google Photos Picker API sends them ("expireTime",
 * "createTime"), e.g. "2014-10-02T15:01:23Z" or "2014-10-02T15:01:23.045123456+02:00". The
 * fraction of a second can have up to nine digits, which SimpleDateFormat cannot read, so it is
 * dropped first. Returns null for a missing or malformed value.
 */
fun String?.parseDateFromGooglePhotosPickerApi(): Date? {
    if (this.isNullOrBlank()) return null
    val withoutFraction = this.trim().replace(Regex("""\.\d+"""), "")
    return try {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
            .apply { isLenient = false }
            .parse(withoutFraction)
    } catch (e: ParseException) {
        null
    }
}

/**
 * Date and time in the middle of a camera-style name: 8 digits of date, "_" or "-", 6 digits of
 * time, and optionally 3 digits of milliseconds right after them. Matches e.g.
 * "IMG_20230415_123456.jpg", "PXL_20230415_123456789.jpg", "Screenshot_20230415-123456.png" and
 * "20230415_123456.jpg". The digit guards keep it from matching inside a longer run of digits.
 */
private val FILE_NAME_TIMESTAMP_REGEX =
    Regex("""(?<!\d)(\d{4})(\d{2})(\d{2})[_-](\d{2})(\d{2})(\d{2})(\d{3})?(?!\d)""")

/**
 * The creation time encoded in a camera-style file name, read as local time (cameras name files
 * by the clock of the phone), or null when the name holds none. A name that only looks like one —
 * an impossible date, a year before 1990 or a time in the future — gives null too, so the caller
 * falls back to what MediaStore recorded.
 */
fun parseCreationTimestampFromFileName(fileName: String?): Long? {
    if (fileName == null) return null
    val match = FILE_NAME_TIMESTAMP_REGEX.find(fileName) ?: return null
    val parts = match.groupValues
    val calendar = Calendar.getInstance().apply {
        // Not lenient, so e.g. a 13th month throws below instead of rolling into the next year.
        isLenient = false
        clear()
        set(
            parts[1].toInt(),
            parts[2].toInt() - 1,
            parts[3].toInt(),
            parts[4].toInt(),
            parts[5].toInt(),
            parts[6].toInt()
        )
        set(Calendar.MILLISECOND, parts[7].ifEmpty { "0" }.toInt())
    }
    val timestamp = try {
        calendar.timeInMillis
    } catch (e: IllegalArgumentException) {
        return null
    }
    // One day of slack for clocks and time zones that are a little off.
    val latestPlausible = System.currentTimeMillis() + MILLIS_PER_DAY
    if (parts[1].toInt() < 1990 || timestamp > latestPlausible) {
        return null
    }
    return timestamp
}

/**
 * The device's time zone and its current offset from UTC, e.g. "America/Chicago (GMT-06:00)".
 */
fun fetchTimeZoneDescriptor(): String {
    val timeZone = TimeZone.getDefault()
    val offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / MILLIS_PER_MINUTE
    val sign = if (offsetMinutes < 0) "-" else "+"
    val absoluteMinutes = Math.abs(offsetMinutes)
    return String.format(Locale.US, "%s (GMT%s%02d:%02d)", timeZone.id, sign, absoluteMinutes / 60, absoluteMinutes % 60)
}

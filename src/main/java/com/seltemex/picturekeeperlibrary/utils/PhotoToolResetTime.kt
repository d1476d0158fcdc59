package com.seltemex.picturekeeperlibrary.utils

import com.seltemex.picturekeeperlibrary.ui.prefs

/**
 * How long until the photo tools' daily count starts over, as the quota dialog's "Try again in …"
 * shows it. The count starts over a day after prefs.photoToolApiCallResetTimestamp; the time left
 * is rounded up to whole minutes, so it never reads "0 minutes". Examples: "23 hours and 59
 * minutes", "1 hour", "5 minutes".
 */
fun fetchFormattedPhotoToolResetTime(): String {
    val millisLeft = prefs.photoToolApiCallResetTimestamp + MILLIS_PER_DAY - System.currentTimeMillis()
    val minutesLeft = ((millisLeft + MILLIS_PER_MINUTE - 1) / MILLIS_PER_MINUTE).coerceAtLeast(1L)
    val hours = minutesLeft / 60
    val minutes = minutesLeft % 60

    fun plural(count: Long, unit: String) = if (count == 1L) "1 $unit" else "$count ${unit}s"
    return when {
        hours == 0L -> plural(minutes, "minute")
        minutes == 0L -> plural(hours, "hour")
        else -> "${plural(hours, "hour")} and ${plural(minutes, "minute")}"
    }
}

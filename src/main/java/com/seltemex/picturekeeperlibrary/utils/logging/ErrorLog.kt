/*
 * Keeps a local log of tracked errors and turns the last 30 days of it into readable report lines.
 * Only the numeric errorId is stored, and fetching maps each id back to its TrackedError text.
 * With no BackupDbHelper instance, recording does nothing and fetching returns an empty list.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import com.seltemex.picturekeeperlibrary.utils.getFormattedStringFromDate
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper

private const val ERROR_LOG_WINDOW_IN_MILLIS = 1000L * 60 * 60 * 24 * 30 // Last 30 days

fun recordTrackedError(error: TrackedError) {
    BackupDbHelper.instanceOrNull?.insertTrackedError(error.errorId)
}

fun fetchErrorsDetectedInLast30Days(): ArrayList<String> {
    val cutoffTimestamp = System.currentTimeMillis() - ERROR_LOG_WINDOW_IN_MILLIS
    val occurrences = BackupDbHelper.instanceOrNull?.pruneAndFetchErrorOccurrences(cutoffTimestamp)
        ?: emptyList()
    val result = ArrayList<String>()
    for (occurrence in occurrences) {
        // Stored ids with no TrackedError entry are skipped.
        val error = TrackedError.fromId(occurrence.errorId) ?: continue
        // Only a count of exactly 1 gets the singular word.
        val timesWord = if (occurrence.count == 1) "occurrence" else "occurrences"
        val lastDateStr = getFormattedStringFromDate(occurrence.lastTimestamp)
        result.add(
            "ID ${error.errorId}: ${error.description}. ${error.supportText} " +
                    "(${occurrence.count} $timesWord, last was $lastDateStr)."
        )
    }
    return result
}

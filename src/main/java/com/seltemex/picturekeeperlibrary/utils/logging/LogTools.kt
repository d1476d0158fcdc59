/*
 * Sends the app's diagnostics to three places: a CSV disk log through the orhanobut Logger, Logcat
 * when appIsInTestMode is set, and Firebase (Crashlytics non-fatal reports and Analytics events).
 * Lines reach disk only after startLogging has run, because it installs the disk adapter that
 * writes under the PKLog folder that getLoggingDirectory resolves and creates. cleanUpLogFiles and
 * getLogFilesCompressed both read that folder through getLogFiles, newest file first, and trim
 * from the oldest end. The Crashlytics functions write their message to the log and then record it
 * as a non-fatal exception. The premature-disconnect function also bumps a preference counter and
 * sends an Analytics event.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.DiskLogStrategy
import com.orhanobut.logger.Logger
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.isOutOfSpaceException
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.seltemex.picturekeeperlibrary.utils.PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS

/**
 * The Logcat copy appears only in test mode. The Logger call always runs, joining the parts as
 * "tag, message" at info level, and lands on disk only once startLogging has added the disk
 * adapter.
 */
fun logMessage(tag: String, message: String) {
    if (appIsInTestMode) Log.d(tag, message)
    Logger.i("$tag, $message")
}

/**
 * For the callers that pass no tag: the tag is the name of the file the call comes from (for
 * example "ImmichManager"), taken from the stack, so the line still says where it was logged.
 * Without a file name in the stack frame the disk log's own tag "PKCONNECT" is used.
 */
fun logMessage(message: String) {
    // Frame 0 is this function itself, so frame 1 is its direct caller. A name like "X.kt" loses
    // everything from its last dot, while a name with no dot is kept whole.
    val callerFileName = Throwable().stackTrace.getOrNull(1)?.fileName
    logMessage(callerFileName?.substringBeforeLast('.') ?: "PKCONNECT", message)
}

/**
 * Installs the disk log for this process. If the logging directory can't be had, it returns before
 * touching Logger, so any adapters already present stay as they were.
 */
fun startLogging(context: Context) {
    val loggingDirectory = getLoggingDirectory(context) ?: return

    // Clearing first keeps repeated calls from stacking disk adapters, which would write each line
    // once per adapter.
    Logger.clearLogAdapters()

    // maxFileSize works out to 5 × 1024 × 1024 = 5,242,880 bytes, and what happens at that size is
    // left to DiskLogHandler. The log file name is the app's package name.
    val csvFormatStrategy = CsvFormatStrategy.newBuilder()
        .tag("PKCONNECT")
        .logStrategy(
            DiskLogStrategy(
                DiskLogHandler(
                    context = context,
                    folder = loggingDirectory.absolutePath,
                    fileName = App.appContext.packageName,
                    maxFileSize = 5 * 1024 * 1024 // 5mb
                )
            )
        ).build()

    Logger.addLogAdapter(
        object : DiskLogAdapter(csvFormatStrategy) {
            // Every priority and tag is accepted, so nothing that reaches Logger is filtered out
            // here.
            override fun isLoggable(priority: Int, tag: String?): Boolean = true
        }
    )
}

/**
 * Deletes the oldest files until fewer than MAX_NUMBER_LOGGING_SESSION remain, counting every
 * entry in the folder, including the zip. With 13 files it deletes the 4 oldest and leaves 9. Each
 * file leaves the list whether or not delete succeeded, so the loop always ends. Does nothing when
 * the folder or its listing is null.
 */
fun cleanUpLogFiles(context: Context) {
    getLogFiles(context)?.let { logFiles ->
        while (logFiles.size >= MAX_NUMBER_LOGGING_SESSION) {
            logFiles.last().delete()
            logFiles.removeAt(logFiles.lastIndex)
        }
    }
}

/**
 * Returns null when the folder can't be resolved or listed. Otherwise it returns a mutable list
 * ordered newest first by lastModified, which callers trim from the end.
 */
private fun getLogFiles(context: Context): ArrayList<File>? {
    val listOfLogFiles = ArrayList<File>()

    getLoggingDirectory(context)?.listFiles()?.let { logFiles ->
        for (listOfAllLogFile in logFiles)
            listOfLogFiles.add(listOfAllLogFile)

        // Sorting is ascending by time, so the reverse on the next line puts the newest first.
        // Lists of zero or one element need neither step.
        if (listOfLogFiles.size > 1) listOfLogFiles.sortBy { it.lastModified() }
        listOfLogFiles.reverse()

        return listOfLogFiles
    } ?: return null
}

/**
 * Resolves <external files dir>/PKLog and creates it when absent. When external storage isn't
 * mounted, each call vibrates, sends a Crashlytics report and shows a long Toast, then returns
 * null. startLogging, cleanUpLogFiles and getLogFilesCompressed all go through here.
 */
fun getLoggingDirectory(context: Context): File? {
    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
        vibrateForSpecifiedTime(100L)
        logDeviceStorageInaccessibleEvent(
            "Device's storage is inaccessible, " +
                    "with Environment.getExternalStorageState(): ${Environment.getExternalStorageState()}"
        )
        Toast.makeText(
            context,
            "Your device's storage is inaccessible. Try restarting your phone.",
            Toast.LENGTH_LONG
        ).show()
        return null
    }

    // getExternalFilesDir can return null, which makes this result null too. The result of mkdirs
    // isn't checked, so the returned File may still not exist.
    return context.getExternalFilesDir(null)?.let { externalFilesDir ->
        File("${externalFilesDir.absolutePath}${File.separator}$LOGGING_DIRECTORY").apply {
            if (!this.exists()) {
                this.mkdirs()
            }
        }
    }
}

/**
 * Builds pkc_android_log.zip in the log folder from the newest files and returns it, or returns
 * null when there is no folder or it is empty. The list is cut to MAX_NUMBER_LOGGING_SESSION
 * before the old zip is left out, so if the zip is among the newest 10, only 9 logs go in. An
 * IOException from creating or closing the zip reaches the caller.
 */
@Throws(IOException::class)
fun getLogFilesCompressed(context: Context): File? {
    return getLogFiles(context)?.let { logFiles ->
        synchronized(logFiles) {
            // Keep only the newest MAX_NUMBER_LOGGING_SESSION files.
            while (logFiles.size > MAX_NUMBER_LOGGING_SESSION)
                logFiles.removeAt(logFiles.lastIndex)

            // An empty folder yields null without creating a zip.
            if (logFiles.size == 0) return null

            val logFilesToCompress = ArrayList<String>()
            for (file in logFiles)
                // The zip is rewritten at this same path, so the earlier copy is skipped rather
                // than packed into itself.
                if (file.name != EMAIL_LOG_ZIP_FILE_NAME) logFilesToCompress.add(file.path)

            // The File is returned even if zip caught an error, so it may hold fewer entries than
            // were listed.
            return File(getLoggingDirectory(context), EMAIL_LOG_ZIP_FILE_NAME).also { logZip ->
                val zipFile = logZip.absolutePath
                zip(
                    context,
                    files = logFilesToCompress,
                    zipFile = zipFile
                )
            }
        }
    } ?: return null
}

/**
 * Writes each path as a flat entry named after its last '/' segment, copying in BUFFER_SIZE
 * chunks. An IOException while writing one file ends that file's entry and moves on to the next,
 * with a Toast and a vibration when isOutOfSpaceException says so. A failure outside that inner
 * try, such as FileInputStream failing to open a path, is logged and stops the loop.
 */
@Throws(IOException::class)
private fun zip(context: Context, files: ArrayList<String>, zipFile: String) {
    val dest = FileOutputStream(zipFile)
    val out = BufferedOutputStream(dest)
    val zip = ZipOutputStream(out)

    try {
        val data = ByteArray(BUFFER_SIZE)
        for (file in files) {
            BufferedInputStream(FileInputStream(file), BUFFER_SIZE).use { origin ->
                try {
                    // For "/storage/.../PKLog/app.log" the entry name is "app.log". lastIndexOf
                    // returns -1 for a path without '/', and -1 + 1 keeps the whole path.
                    val indexOfLastSlash = file.lastIndexOf("/")
                    val trimmedFile = file.substring(indexOfLastSlash + 1)
                    val entry = ZipEntry(trimmedFile)
                    zip.putNextEntry(entry)
                    var count: Int
                    // read returns -1 at end of stream, and count is set through also before the
                    // comparison. No closeEntry call is needed because putNextEntry closes the
                    // previous entry and close finishes the last one.
                    while (origin.read(data, 0, BUFFER_SIZE).also { count = it } != -1)
                        zip.write(data, 0, count)
                } catch (exception: IOException) {
                    if (isOutOfSpaceException("LogTools", exception)) {
                        Toast.makeText(context, "Error: Android device is out of space.", Toast.LENGTH_LONG).show()
                        vibrateForSpecifiedTime(100L)
                    }
                }
            }
        }
    } catch (exception: Exception) {
        logMessage("LogTools", exception.stackTraceToString())
    } finally {
        // close writes the zip's central directory and closes the wrapped streams. An IOException
        // from it propagates, as the @Throws declares.
        zip.close()
    }
}

/**
 * Writes the message to the log, then records it as a non-fatal Crashlytics exception whose stack
 * trace starts in this function, not at the problem site. The functions below follow the same two
 * steps.
 */
fun logSharingProblemInDriveFileFragmentEventToFirebase(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message)
    firebaseCrashlytics.recordException(Exception(message))
}

/**
 * Reports a disconnect only if a connect time exists and the drive stayed up no longer than
 * PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS. For example, a connect at 0, a mount at 15,000 and
 * now at 70,000 ms give 70 seconds of uptime, 15 to mount and 55 after mount. Integer division
 * truncates, so 1,999 ms reads as 1 second.
 */
fun logPrematureDriveDisconnectEventToFirebase(
    lastDriveConnectedTimestamp: Long,
    lastDriveMountedTimestamp: Long
) {
    // -1 means no connection timestamp was recorded.
    if (lastDriveConnectedTimestamp == -1L) return

    val now = System.currentTimeMillis()
    val connectionUptime = now - lastDriveConnectedTimestamp

    // Only disconnects within 2 minutes of connection are reported.
    if (connectionUptime > PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS) return

    val timeToDriveMount = lastDriveMountedTimestamp - lastDriveConnectedTimestamp
    val timeAfterMount = now - lastDriveMountedTimestamp

    val connectionUptimeDescription = "Drive disconnected prematurely: " +
            "${connectionUptime / 1000} seconds from connection to disconnection. "
    // A mount time of -1 means the drive never mounted, and the durations computed above from that
    // -1 are then left unused.
    val mountAfterConnection = if (lastDriveMountedTimestamp == -1L) {
        "Drive failed to mount before disconnecting."
    } else {
        "${timeToDriveMount / 1000} seconds from connection to mount. " +
                "${timeAfterMount / 1000} seconds from mount to disconnect."
    }

    // This is reached only after both early returns, so the counter counts reported disconnects
    // only.
    prefs.prematureDriveDisconnectCount++

    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", connectionUptimeDescription + mountAfterConnection)
    firebaseCrashlytics.recordException(Exception(connectionUptimeDescription + mountAfterConnection))

    logAnalyticsEvent(EVENT_DRIVE_DISCONNECTED_PREMATURELY)
}

fun logConcurrencyBugEventToFirebase(message: String) {
    // The two-second vibration happens only in test mode while a drive is connected. Logging and
    // reporting happen in every case.
    if (appIsInTestMode && PKDrive.instance.isDriveConnected) {
        vibrateForSpecifiedTime(2_000L)
    }
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logScanStartedWithWrongDriveStateEventToFirebase(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logRedundantDirectoryDeletedEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logUserFailedSafPermissionGrantEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logPersistedUriIsWrongEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logDriveSpaceCalculationTookTooLongEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logNonMatchingAssetEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logPopAllBackStackExceptionEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logPopBackStackImmediateExceptionEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logSpanSizeLookupExceptionEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logCantAccessDeviceNameDirectoryEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logGooglePhotosApiExceptionEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logBackupCopierTimeoutEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

/**
 * getLoggingDirectory calls this when storage isn't mounted, so its logMessage line goes to a disk
 * adapter whose folder lies on that same storage.
 */
fun logDeviceStorageInaccessibleEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logExifParseFailedEvent(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logUserAccountDeletionEventToFirebase(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

fun logLargePhotoEventToFirebase(message: String) {
    val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    logMessage("LogTools", message = message)
    firebaseCrashlytics.recordException(Exception(message))
}

/**
 * A null list sends no parameters, while an empty list sends an empty Bundle. A repeated key keeps
 * the last value, and all values are sent as strings. The list has no default, so a call with
 * the event name alone goes to the Bundle form in GoogleAnalyticsTools.kt. When
 * App.firebaseAnalytics is null the event is dropped, as there.
 */
fun logAnalyticsEvent(eventName: String, paramList: List<Pair<String, String>>?) {
    if (paramList == null) {
        App.firebaseAnalytics?.logEvent(eventName, null)
        return
    }
    val bundle = Bundle()
    for (param in paramList) {
        bundle.putString(param.first, param.second)
    }
    App.firebaseAnalytics?.logEvent(eventName, bundle)
}

private const val LOGGING_DIRECTORY = "PKLog"
/**
 * Used two ways: cleanUpLogFiles stops below it and keeps at most 9 files, while
 * getLogFilesCompressed keeps at most 10.
 */
private const val MAX_NUMBER_LOGGING_SESSION = 10
/**
 * The zip sits in the log folder itself, so getLogFiles lists it and cleanUpLogFiles counts it and
 * may delete it like any log.
 */
private const val EMAIL_LOG_ZIP_FILE_NAME = "pkc_android_log.zip"
/**
 * Serves as both the BufferedInputStream size and the read chunk size in zip.
 */
private const val BUFFER_SIZE = 2048

/**
 * These strings are the names recorded in Firebase Analytics, so changing one starts a separate
 * event or parameter. Firebase limits these names to 40 characters;
 * "backup_searcher_start_ggl_photos_enabled" is exactly 40. The names GoogleAnalyticsTools.kt
 * also uses are declared there only.
 */
const val PARAM_BACKUP_SEARCHER_START_IS_DOCUMENTS_ENABLED = "backup_searcher_start_documents_enabled"
const val PARAM_BACKUP_SEARCHER_START_IS_GOOGLE_PHOTOS_ENABLED = "backup_searcher_start_ggl_photos_enabled"
const val PARAM_BACKUP_SUCCESSFUL_IS_GOOGLE_PHOTOS_ENABLED = "backup_successful_ggl_photos_enabled"
const val EVENT_RESET_STARTED = "reset_started"
const val EVENT_CAMERA_CLICKED = "camera_clicked"
const val PARAM_DRIVE_SALES_CHANNEL = "drive_sales_channel"
const val PARAM_VALID_DRIVES_DETECTED_COUNT = "valid_drives_detected_count"
const val EVENT_FILES_DELETED = "files_deleted"
const val EVENT_SAF_PERMISSION_DENIED = "saf_permission_denied"
const val EVENT_SAF_PERMISSION_GRANTED = "saf_permission_granted"
const val EVENT_SHARE_FILES_CLICKED = "share_files_clicked"
const val PARAM_ACCESS_INTENT_PROMPT_IS_ALLOWED = "access_intent_prompt_is_allowed"
const val EVENT_ACCESS_INTENT_PROMPT_RESULT = "access_intent_prompt_result"
const val PARAM_WRONG_FOLDER_SELECTED = "wrong_folder_selected"
const val EVENT_DRIVE_CAPACITY_CALCULATED = "drive_capacity_calculated"
/**
 * The recorded name is "drive_capacity", and the unit appears only in the constant's name.
 */
const val PARAM_DRIVE_CAPACITY_IN_GB = "drive_capacity"

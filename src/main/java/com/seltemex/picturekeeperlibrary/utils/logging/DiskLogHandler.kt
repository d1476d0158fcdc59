/*
 * Appends log lines on a background thread to numbered files named fileName_n.log in one folder.
 * Each instance starts its own HandlerThread, so messages are handled one at a time in posting
 * order. handleMessage reformats the comma-separated text and asks getLogFile which file to append
 * to. It prepends a device-info header when getLogFile reports a new file, and the two boolean
 * fields carry that decision between the two methods.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.appVersionNumber
import java.io.File
import java.io.FileWriter
import java.io.IOException

class DiskLogHandler(
    context: Context,
    private val folder: String,
    private val fileName: String?,
    private val maxFileSize: Int
) : Handler(getDefaultLooper()) {

    private var didCreateNewLogFile = false
    /**
     * Starts true, so the first message each new instance handles always opens a fresh file
     * instead of appending to the last one.
     */
    private var shouldCreateNewLogFile = true

    init {
        // Runs once at construction, before any message can be handled.
        cleanUpLogFiles(context)
    }

    override fun handleMessage(msg: Message) {
        val obj = msg.obj
        // msg.obj must be a String; any other type throws ClassCastException here.
        val messages = (obj as String).split(Regex(",")).toTypedArray()
        val builder = StringBuilder()

        for (i in messages.indices) {
            // Skip the fields at index 0 and 2, and any field equal to PKCONNECT
            if (!messages[i].equals("PKCONNECT", ignoreCase = true)) {
                // Example: "a,b,c,d" gives "b  d"; the two-space separator follows every kept
                // field except the last index, so "a,b,c" gives "b" plus two trailing spaces.
                if (i > 0 && i != 2) {
                    builder.append(messages[i])
                    if (i != messages.size - 1)
                        builder.append("  ")
                }
            }
        }

        val logFile = getLogFile(folder, fileName)

        // Set by getLogFile just above, so the header goes only at the top of a file it has just
        // chosen to start.
        if (didCreateNewLogFile) {
            builder.insert(0, getDeviceInfoLogHeader())
            didCreateNewLogFile = false
        }

        var fileWriter: FileWriter? = null
        try {
            fileWriter = FileWriter(logFile, true)
            writeLog(fileWriter, builder.toString())
            fileWriter.flush()
            fileWriter.close()
        } catch (e: IOException) {
            if (fileWriter != null) {
                try {
                    fileWriter.flush()
                    fileWriter.close()
                } catch (e1: IOException) {
                    /* fail silently */
                }
            }
        }
    }

    private fun writeLog(fileWriter: FileWriter, content: String) {
        fileWriter.append(content)
    }

    private fun getDeviceInfoLogHeader(): String =
        "Debug Info: \n"+
        "-------------------------------\n"+
        "OS Version: " + Build.VERSION.RELEASE + "\n"+
        "OS API Level: " + Build.VERSION.SDK_INT + "\n"+
        "Device / Model / Product: " + App.deviceName + " / " + Build.MODEL + " / " + Build.PRODUCT + "\n"+
        "App Version: " + appVersionNumber + "\n" +
        "App Session Count: ${prefs.numberOfAppLaunches}\n" +
        "-------------------------------\n"

    private fun getLogFile(folderName: String, fileName: String?): File {
        val mFolder = File(folderName)
        if (!mFolder.exists()) {
            mFolder.mkdirs()
        }
        // list() gives null if the folder is missing or unreadable; that case and an empty folder
        // both start at index 0.
        val logList = mFolder.list()
        if (logList.isNullOrEmpty()) {
            shouldCreateNewLogFile = false
            didCreateNewLogFile = true
            return File(mFolder, "${fileName}_0.log")
        }

        // Sort in Ascending Order the Log Files
        val sortedLogList =
            logList.filter { it.endsWith(".log", false) }
                .sortedBy { extractIntFromLogFileName(it) }

        if (sortedLogList.isEmpty()) {
            shouldCreateNewLogFile = false
            didCreateNewLogFile = true
            return File(mFolder, "${fileName}_0.log")
        }

        // Example: with x_0.log and x_3.log present, x_3.log is reused while it is under
        // maxFileSize; otherwise, or on an instance's first message, x_4.log is returned and
        // FileWriter creates it.
        return if (File(mFolder, sortedLogList.last()).length() < maxFileSize && !shouldCreateNewLogFile) {
            File(mFolder, sortedLogList.last())
        } else {
            shouldCreateNewLogFile = false
            didCreateNewLogFile = true
            File(
                mFolder,
                fileName + "_" +
                    (extractIntFromLogFileName(sortedLogList.last()) + 1) +
                    ".log"
            )
        }
    }

    /**
     * Takes the text after the last underscore, so "x_12.log" gives 12; a suffix that is not an
     * integer throws NumberFormatException.
     */
    private fun extractIntFromLogFileName(fileName: String): Int =
        fileName.removeSuffix(".log")
            .split("_")
            .last()
            .toInt()

    companion object {
        private fun getDefaultLooper(): Looper {
            val handlerThread = HandlerThread("AndroidFileLogger")
            handlerThread.start()
            return handlerThread.looper
        }
    }

}

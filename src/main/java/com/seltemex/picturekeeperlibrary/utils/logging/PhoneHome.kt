/*
 * Collects app, device, drive and user-activity values into one process-wide store and posts them
 * as a URL-encoded form to the url_phone_home string resource. The single instance fills four
 * typed maps from prefs and Build when it is constructed. Callers then update the maps through the
 * set* methods, which also copy most values to Crashlytics custom keys. Every send first refreshes
 * the live values and then snapshots the maps. There are two send paths: assembleAndSendData posts
 * once on a one-thread executor and only logs errors, while enqueuePhoneHomeSend passes the
 * encoded string to PhoneHomeWorker through WorkManager, which retries transient failures.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.*
import java.io.DataOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The private constructor and the eager companion instance make every caller share one set of
 * maps. Building that instance runs initializeValues, so prefs and App must already be usable when
 * the companion is first initialized.
 */
class PhoneHome private constructor() {
    companion object {
        private val instance = PhoneHome()
        fun getInstance(): PhoneHome = instance

        /**
         * The string values of these keys are the form field names posted to the server. Except
         * where setStringValue excludes them, they are also the Crashlytics custom key names, so
         * changing a value renames both.
         */
        const val SESSION_ID_PHONE_HOME_KEY = "session_id"
        const val EMAIL_ADDRESS_PHONE_HOME_KEY = "email_address"
        const val DEVICE_OS_PHONE_HOME_KEY = "device_os"
        const val DEVICE_MAKE_PHONE_HOME_KEY = "device_make"
        const val DEVICE_OS_VERSION_PHONE_HOME_KEY = "device_os_version"
        const val DEVICE_MODEL_PHONE_HOME_KEY = "device_model"
        const val DEVICE_UDID_PHONE_HOME_KEY = "device_udid"
        const val DEVICE_IP_PHONE_HOME_KEY = "device_ip"
        const val DEVICE_TIMESTAMP_PHONE_HOME_KEY = "device_timestamp"
        const val FAILURE_INFO_PHONE_HOME_KEY = "failure_info"

        const val APP_VERSION_NUMBER_PHONE_HOME_KEY = "app_version_number"
        const val DRIVE_PURCHASED_FROM_PHONE_HOME_KEY = "purchased_from"
        const val DRIVE_SIZE_IN_GB_PHONE_HOME_KEY = "drive_size"
        const val DRIVE_SERIAL_NUMBER_PHONE_HOME_KEY = "serial_number"
        const val PHOTO_COLLECTION_SIZE_PHONE_HOME_KEY = "photo_collection_size"
        const val VIDEO_COLLECTION_SIZE_PHONE_HOME_KEY = "video_collection_size"
        const val TOTAL_BACKUP_SIZE_PHONE_HOME_KEY = "total_backup_size"
        const val PHOTO_COLLECTION_COUNT_PHONE_HOME_KEY = "photo_collection_count"
        const val VIDEO_COLLECTION_COUNT_PHONE_HOME_KEY = "video_collection_count"
        const val CONTACT_COLLECTION_COUNT_PHONE_HOME_KEY = "contact_collection_count"
        const val NUMBER_OF_APP_LAUNCHES_PHONE_HOME_KEY = "number_of_app_launches"
        const val NUMBER_OF_FILES_SELECTED_TO_BACKUP_PHONE_HOME_KEY = "number_of_files_selected_to_backup"
        const val DRIVES_BACKED_UP_ON_PHONE_HOME_KEY = "drives_backed_up_to"
        const val DEVICES_BACKED_UP_TO_DRIVE_PHONE_HOME_KEY = "devices_backed_up_to_drive"

        const val IS_CONNECTED_TO_WIFI_PHONE_HOME_KEY = "is_connected_to_wifi"
        const val IS_FIRST_LAUNCH_PHONE_HOME_KEY = "is_first_launch"
        const val IS_ACCOUNT_CREATED_PHONE_HOME_KEY = "is_account_created"
        const val IS_SIGN_IN_SUCCESSFUL_PHONE_HOME_KEY = "is_sign_in_successful"
        const val IS_USER_SIGNED_IN_PHONE_HOME_KEY = "is_user_signed_in"
        const val IS_SIGN_OUT_CLICKED_PHONE_HOME_KEY = "is_sign_out_clicked"
        const val IS_BUY_DRIVE_CLICKED_PHONE_HOME_KEY = "is_buy_connect_drive_clicked"
        const val IS_BACKUP_OPTIONS_CLICKED_PHONE_HOME_KEY = "is_backup_options_clicked"
        const val IS_HELP_CLICKED_PHONE_HOME_KEY = "is_help_clicked"
        const val IS_START_BACKUP_STARTED = "is_full_backup_started"
        const val IS_SELECT_FILES_BACKUP_STARTED_PHONE_HOME_KEY = "is_select_files_to_backup_clicked"
        const val IS_DRIVE_REMOVED_BEFORE_COMPLETING_BACKUP_PHONE_HOME_KEY = "is_drive_removed_before_completing_backup"
        const val IS_DRIVE_RESET_SUCCESSFUL_PHONE_HOME_KEY = "is_drive_reset_successful"
        const val IS_RESTORE_CLICKED_PHONE_HOME_KEY = "is_restore_clicked"
        const val IS_DRIVE_CONNECTED_PHONE_HOME_KEY = "is_drive_connected"
        const val IS_DRIVE_FULL_PHONE_HOME_KEY = "is_drive_full"
        const val IS_PHOTO_BACKUP_ENABLED_PHONE_HOME_KEY = "is_photo_library_enabled"
        const val IS_VIDEO_BACKUP_ENABLED_PHONE_HOME_KEY = "is_video_backup_enabled"
        const val IS_CONTACT_BACKUP_ENABLED_PHONE_HOME_KEY = "is_backup_contacts_enabled"
        const val IS_BACKUP_CANCELLED_PHONE_HOME_KEY = "is_backup_canceled"
        const val IS_BACKUP_COMPLETE_PHONE_HOME_KEY = "is_backup_complete"
        const val IS_VIEW_FILES_CLICKED_PHONE_HOME_KEY = "is_view_files_clicked"
        const val IS_BACKUP_NEW_FILES_STARTED_PHONE_HOME_KEY = "is_backup_new_files_started"
        const val IS_OTG_INCOMPATIBLE_DEVICE_PHONE_HOME_KEY = "is_otg_incompatible"
        const val IS_FIND_A_PHOTO_ENABLED_PHONE_HOME_KEY = "is_find_a_photo_enabled"
        const val IS_KEEPSAFE_ENABLED_PHONE_HOME_KEY = "is_keep_safe_enabled"
        const val IS_FIND_A_PHOTO_CLICKED_PHONE_HOME_KEY = "is_find_a_photo_clicked"
        const val IS_KEEPSAFE_CLICKED_PHONE_HOME_KEY = "is_keep_safe_clicked"
    }

    /**
     * This map is public and mutable, so a caller can write to it directly and skip the
     * Crashlytics copy that setBoolValue makes.
     */
    var boolDataEntries: MutableMap<String, Boolean> = ConcurrentHashMap()
    /**
     * This flag is only read or written while holding earlyPhoneHomeLock, and no shown code resets
     * it, so sendEarlyPhoneHomeOnce enqueues at most once for the life of the singleton.
     */
    private var hasSentEarlyPhoneHome = false
    private var stringDataEntries: MutableMap<String, String> = ConcurrentHashMap()
    private var floatDataEntries: MutableMap<String, Float> = ConcurrentHashMap()
    private var integerDataEntries: MutableMap<String, Int> = ConcurrentHashMap()
    /**
     * The pool has one thread, so direct sends from assembleAndSendData run one at a time, in the
     * order they were submitted.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(1)
    private val earlyPhoneHomeLock = Any()

    /**
     * Most recent user action that triggered a PhoneHome send. Written from the call site before
     * enqueuing or sending, and included in the failure info.
     */
    @Volatile
    var lastUserAction: String = "Unknown"

    init { initializeValues() }

    /**
     * Rebuilds all four maps and seeds them. Flags for in-session user actions start false, while
     * flags that mirror settings are read from prefs.
     */
    private fun initializeValues() {
        boolDataEntries = HashMap()
        stringDataEntries = HashMap()
        floatDataEntries = HashMap()
        integerDataEntries = HashMap()

        // The pattern gives a 15-digit stamp: two digits each for month, day, year, hour, minute
        // and second, then three digits for milliseconds. Locale.US keeps the digits ASCII
        // whatever the device locale is.
        val sdf = SimpleDateFormat("MMddyyHHmmssSSS", Locale.US)
        val sessionDateTimeString = sdf.format(Date())
        val oneSignalId = prefs.oneSignalId

        // The session id is the first four characters of prefs.oneSignalId followed by the stamp.
        // For an id such as "ab12cd" it is "ab12" plus 15 digits; an id shorter than four
        // characters is used whole.
        setStringValue(SESSION_ID_PHONE_HOME_KEY, oneSignalId.take(4) + sessionDateTimeString)
        // An id of four characters or fewer, exactly four included, is replaced by "????".
        // refreshDynamicValuesBeforeSend overwrites this key with fetchDeviceUuid() before every
        // send.
        setStringValue(DEVICE_UDID_PHONE_HOME_KEY, if (oneSignalId.length > 4) oneSignalId else "????")
        // getFailureInfoData reads lastUserAction, which is still "Unknown" at this point; each
        // send recomputes this value.
        setStringValue(FAILURE_INFO_PHONE_HOME_KEY, getFailureInfoData())
        setStringValue(DEVICE_OS_PHONE_HOME_KEY, "Android")
        setStringValue(DEVICE_OS_VERSION_PHONE_HOME_KEY, Build.VERSION.RELEASE)
        setStringValue(DEVICE_MAKE_PHONE_HOME_KEY, Build.MANUFACTURER)
        setStringValue(DEVICE_MODEL_PHONE_HOME_KEY, "${App.deviceName} / ${Build.MODEL} / ${Build.PRODUCT}")
        setStringValue(DEVICE_TIMESTAMP_PHONE_HOME_KEY, sessionDateTimeString)
        setStringValue(DEVICE_IP_PHONE_HOME_KEY, wifiIpAddress())
        setStringValue(APP_VERSION_NUMBER_PHONE_HOME_KEY, appVersionNumber)
        setStringValue(EMAIL_ADDRESS_PHONE_HOME_KEY, prefs.userEmail)

        // -1 marks a capacity that was never recorded. In that case the drive size key is never
        // set and is simply absent from the payload.
        if (prefs.lastRecordedDriveCapacity != (-1).toLong()) {
            setFloatValue(DRIVE_SIZE_IN_GB_PHONE_HOME_KEY, (fetchStorageSizeInGbAsFloat(prefs.lastRecordedDriveCapacity)))
        }

        setIntegerValue(NUMBER_OF_APP_LAUNCHES_PHONE_HOME_KEY, prefs.numberOfAppLaunches)
        setIntegerValue(DRIVES_BACKED_UP_ON_PHONE_HOME_KEY, prefs.validDetectedDriveUuidSet.size)
        // This is true only when the launch count is exactly 1; a count of 0 or of 2 or more gives
        // false.
        setBoolValue(IS_FIRST_LAUNCH_PHONE_HOME_KEY, prefs.numberOfAppLaunches == 1)
        setBoolValue(IS_CONNECTED_TO_WIFI_PHONE_HOME_KEY, isConnectedToWiFi())
        setBoolValue(IS_ACCOUNT_CREATED_PHONE_HOME_KEY, prefs.isUserLoggedIn)
        setBoolValue(IS_SIGN_IN_SUCCESSFUL_PHONE_HOME_KEY, false)
        setBoolValue(IS_USER_SIGNED_IN_PHONE_HOME_KEY, prefs.isUserLoggedIn)
        setBoolValue(IS_SIGN_OUT_CLICKED_PHONE_HOME_KEY, false)
        setBoolValue(IS_BUY_DRIVE_CLICKED_PHONE_HOME_KEY, false)
        setBoolValue(IS_BACKUP_OPTIONS_CLICKED_PHONE_HOME_KEY, false)
        setBoolValue(IS_HELP_CLICKED_PHONE_HOME_KEY, false)
        setBoolValue(IS_START_BACKUP_STARTED, false)
        setBoolValue(IS_SELECT_FILES_BACKUP_STARTED_PHONE_HOME_KEY, false)
        setBoolValue(IS_DRIVE_CONNECTED_PHONE_HOME_KEY, false)
        setBoolValue(IS_DRIVE_REMOVED_BEFORE_COMPLETING_BACKUP_PHONE_HOME_KEY, false)
        setBoolValue(IS_DRIVE_RESET_SUCCESSFUL_PHONE_HOME_KEY, false)
        setBoolValue(IS_RESTORE_CLICKED_PHONE_HOME_KEY, false)
        setBoolValue(IS_DRIVE_FULL_PHONE_HOME_KEY, false)
        setBoolValue(IS_PHOTO_BACKUP_ENABLED_PHONE_HOME_KEY, prefs.isPhotoBackupEnabled)
        setBoolValue(IS_VIDEO_BACKUP_ENABLED_PHONE_HOME_KEY, prefs.isVideoBackupEnabled)
        setBoolValue(IS_CONTACT_BACKUP_ENABLED_PHONE_HOME_KEY, prefs.isContactsBackupEnabled)
        setBoolValue(IS_BACKUP_CANCELLED_PHONE_HOME_KEY, false)
        setBoolValue(IS_BACKUP_COMPLETE_PHONE_HOME_KEY, false)
        setBoolValue(IS_VIEW_FILES_CLICKED_PHONE_HOME_KEY, false)
        setBoolValue(IS_BACKUP_NEW_FILES_STARTED_PHONE_HOME_KEY, false)
        setBoolValue(IS_OTG_INCOMPATIBLE_DEVICE_PHONE_HOME_KEY, false)
        setBoolValue(IS_FIND_A_PHOTO_ENABLED_PHONE_HOME_KEY, prefs.isPhotoSearchToolsEnabled)
        setBoolValue(IS_KEEPSAFE_ENABLED_PHONE_HOME_KEY, prefs.isKeepSafeEnabled)
        setBoolValue(IS_FIND_A_PHOTO_CLICKED_PHONE_HOME_KEY, false)
        setBoolValue(IS_KEEPSAFE_CLICKED_PHONE_HOME_KEY, false)
    }

    /**
     * A null value removes the key, so it drops out of the next payload instead of being sent
     * empty, and nothing is written to Crashlytics.
     */
    fun setStringValue(key: String, value: String?) {
        if (value == null) {
            stringDataEntries.remove(key)
        } else {
            stringDataEntries[key] = value
        }
        // Email, session id and IP address are not set as Crashlytics custom keys
        if (value != null && key != EMAIL_ADDRESS_PHONE_HOME_KEY && key != SESSION_ID_PHONE_HOME_KEY && key != DEVICE_IP_PHONE_HOME_KEY) {
            App.crashlytics?.setCustomKey(key, value)
        }
    }

    /**
     * Each write overwrites the previous value. A payload carries whatever value is present when
     * the send takes its snapshot.
     */
    fun setBoolValue(key: String, value: Boolean) {
        boolDataEntries[key] = value
        App.crashlytics?.setCustomKey(key, value)
    }

    fun setFloatValue(key: String, value: Float) {
        floatDataEntries[key] = value
        App.crashlytics?.setCustomKey(key, value)
    }

    fun setIntegerValue(key: String, value: Int) {
        integerDataEntries[key] = value
        App.crashlytics?.setCustomKey(key, value)
    }

    /**
     * Builds one human-readable summary that is sent as the failure_info field. In prefs, -1 is
     * the "not recorded" marker for each size and count, and it is shown as "Unknown"; all other
     * values go through the formatting helpers.
     */
    private fun getFailureInfoData(): String {
        val productName = prefs.userSelectedProduct.name

        val lastRecordedDriveFreeSpace = prefs.lastRecordedDriveFreeSpace
        val lastRecordedDriveCapacity = prefs.lastRecordedDriveCapacity
        val freeSpaceOnDrive = if (lastRecordedDriveFreeSpace == (-1).toLong()) { "Unknown" }
        else { fetchUserFormattedFileSizeDecimal(lastRecordedDriveFreeSpace) }
        val capacityOfDrive = if (lastRecordedDriveCapacity == (-1).toLong()) { "Unknown" }
        else { fetchUserFormattedFileSizeDecimal(lastRecordedDriveCapacity) }

        val drivePathString = prefs.lastRecordedDriveFormat ?: "Unknown"

        // Phone internal storage diagnostics
        val phoneFreeBytes = phoneFreeSpace
        val phoneTotalBytes = phoneTotalSpace
        val phoneFreeSpaceStr = if (phoneFreeBytes == (-1).toLong()) { "Unknown" }
        else { fetchUserFormattedFileSizeDecimal(phoneFreeBytes) }
        val phoneTotalSpaceStr = if (phoneTotalBytes == (-1).toLong()) { "Unknown" }
        else { fetchUserFormattedFileSizeDecimal(phoneTotalBytes) }

        // Manual backup takes precedence. Only when the backup is not manual does an SAF default
        // file system give "Direct connection"; any other file system gives "Unknown".
        val backupType = if (App.isManualBackup) "Manual"
        else if (prefs.defaultFileSystem == DefaultFileSystem.SAF) "Direct connection"
        else "Unknown"

        // Removable drive names recorded as detected
        val removableDriveNames = prefs.removableDriveNamesDetectedList
        // isNullOrEmpty treats a missing list and an empty list the same way, and both are
        // reported as "None".
        val removableDrivesStr = if (!removableDriveNames.isNullOrEmpty()) {
            removableDriveNames.joinToString("; ")
        } else { "None" }

        // External volumes reported by MediaStore (requires API 29+)
        val externalVolumesStr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getExternalVolumeNames exists only from API 29 (Q), which is why the version is
            // checked. Volume names are uppercased and joined with "; ".
            val volumeNames = MediaStore.getExternalVolumeNames(App.appContext)
            volumeNames.joinToString("; ") { it.uppercase() }
        } else {
            "Can't fetch"
        }

        // Early-disconnect telemetry and last drive-picker result
        val prematureDisconnectCount = prefs.prematureDriveDisconnectCount
        // Reduces the stored prompt text to a label by its prefix. Text that starts with "Never
        // prompted" or "User was successful" maps to those two labels, and any other text is
        // reported as "Failed".
        val driverPickerResult = run {
            val raw = prefs.lastSafPermissionPromptResult
            when {
                raw.startsWith("Never prompted") -> "Never prompted"
                raw.startsWith("User was successful") -> "Successful"
                else -> "Failed"
            }
        }

        // Photo count and size from the last library scan
        val photosOnPhoneCount = if (prefs.countOfPhotoAssetsFromLastScan == -1) { "Unknown" }
        else { prefs.countOfPhotoAssetsFromLastScan }
        // The count and the size are checked against -1 separately, so a known count can appear
        // next to an "Unknown" size.
        val photosOnPhoneSize = if (prefs.fileSizeOfPhotoAssetsFromLastScan == (-1).toLong()) { "Unknown" }
        else { fetchUserFormattedFileSizeBinary(prefs.fileSizeOfPhotoAssetsFromLastScan) }

        // Video count and size from the last library scan
        val videosOnPhoneCount = if (prefs.countOfVideoAssetsFromLastScan == -1) { "Unknown" }
        else { prefs.countOfVideoAssetsFromLastScan }
        val videosOnPhoneSize = if (prefs.fileSizeOfVideoAssetsFromLastScan == (-1).toLong()) { "Unknown" }
        else { fetchUserFormattedFileSizeBinary(prefs.fileSizeOfVideoAssetsFromLastScan) }

        // Last user action that triggered a send
        val userAction = lastUserAction

        val photoPermissionStateStr = prefs.photoPermissionState.name

        // User's time zone
        val timeZoneId = fetchTimeZoneDescriptor()

        // The result is one ", "-separated string in a fixed field order. Like every other string
        // value, it is URL-encoded when it is sent.
        return "User Action: $userAction, " +
                "Free Drive Space: $freeSpaceOnDrive/$capacityOfDrive, " +
                "Free Phone Space: $phoneFreeSpaceStr/$phoneTotalSpaceStr, " +
                "Product: $productName, " +
                "Backup Type: $backupType, " +
                "Drive Format: $drivePathString, " +
                "Removable Drives: $removableDrivesStr, " +
                "External Volumes: $externalVolumesStr, " +
                "Premature Disconnects: $prematureDisconnectCount, " +
                "Drive Picker Result: $driverPickerResult, " +
                "Photos Library Auth: $photoPermissionStateStr, " +
                "Photos on phone: $photosOnPhoneCount ($photosOnPhoneSize), " +
                "Videos on phone: $videosOnPhoneCount ($videosOnPhoneSize), " +
                "Time Zone: $timeZoneId"
    }

    /**
     * The contact count is sent as 0 when prefs holds -1. When shouldSend is false, the method
     * only updates the two counts, and a later send picks them up.
     */
    fun logDriveData(shouldSend: Boolean = true, userAction: String? = null) {
        // Update contact count
        setIntegerValue(
            CONTACT_COLLECTION_COUNT_PHONE_HOME_KEY,
            if (prefs.countOfContactsFromLastSearch == -1) 0 else prefs.countOfContactsFromLastSearch
        )
        
        // Update devices backed up to drive count
        val rootDirectory = PKDrive.instance.rootDirectory
        var backupsFolder: PKAsset? = null
        
        // Only the top level of the drive root is searched, for a directory named exactly
        // "Backups". If there is no root, no file list or no match, backupsFolder stays null.
        if (rootDirectory != null) {
            val rootFiles = rootDirectory.files
            if (rootFiles != null) {
                for (file in rootFiles) {
                    if (file.isDirectory && file.assetName == "Backups") {
                        backupsFolder = file
                        break
                    }
                }
            }
        }
        
        // Counts only the directories directly inside Backups and ignores plain files. Backups
        // holding two folders and one file gives 2. A missing folder gives 0, the same as an empty
        // one.
        var devicesFolders = 0
        val backupsFiles = backupsFolder?.files
        if (backupsFiles != null) {
            for (subFile in backupsFiles) {
                if (subFile.isDirectory) { devicesFolders++ }
            }
        }
        
        setIntegerValue(DEVICES_BACKED_UP_TO_DRIVE_PHONE_HOME_KEY, devicesFolders)

        if (shouldSend) {
            // When no action is given, the send is recorded as "Unknown".
            assembleAndSendData(userAction ?: "Unknown")
        }
    }

    /**
     * The boolean mapping also applies to a string value that happens to be "true" or "false".
     * URLEncoder turns "a b" into "a+b", and a null input becomes an empty value.
     */
    private fun urlEncodeUTF8(s: String?): String {
        return try {
            // Booleans are sent to the server as 1 or 0, never true or false.
            val value: String = when {
                s == "true" -> "1"
                s == "false" -> "0"
                else -> s ?: ""
            }
            URLEncoder.encode(value, "UTF-8")
        } catch (e: Exception) { "" }
    }

    /**
     * Produces key=value pairs joined by "&" in the map's iteration order, which HashMap leaves
     * unspecified, so nothing should depend on field order. For example, {is_help_clicked=false}
     * becomes "is_help_clicked=0".
     */
    private fun urlEncodeUTF8(map: Map<*, *>?): String {
        val sb = StringBuilder()
        if (map != null) { map.forEach { (key, value) ->
            if (sb.isNotEmpty()) { sb.append("&") }
            if (key != null && value != null) {
                sb.append(String.format("%s=%s", urlEncodeUTF8(key.toString()), urlEncodeUTF8(value.toString())))
            }
        }
        }
        return sb.toString()
    }

    /**
     * Recomputes the values that depend on live, changing state (failure info, email, device id)
     * and refreshes the combined total backup size. Call immediately before converting
     * the data entries to parameters so the payload reflects the latest state.
     */
    private fun refreshDynamicValuesBeforeSend() {
        // Both send paths set lastUserAction before calling this method, so the failure info
        // carries the current action.
        setStringValue(FAILURE_INFO_PHONE_HOME_KEY, getFailureInfoData())
        setStringValue(EMAIL_ADDRESS_PHONE_HOME_KEY, prefs.userEmail)
        setStringValue(DEVICE_UDID_PHONE_HOME_KEY, fetchDeviceUuid())

        // Combine photo and video collection sizes to create a single total backup size value
        val photoSize = floatDataEntries[PHOTO_COLLECTION_SIZE_PHONE_HOME_KEY] ?: 0f
        val videoSize = floatDataEntries[VIDEO_COLLECTION_SIZE_PHONE_HOME_KEY] ?: 0f
        // A missing size counts as 0. A photo size of 1.5 with no video entry gives 1.5.
        setFloatValue(TOTAL_BACKUP_SIZE_PHONE_HOME_KEY, photoSize + videoSize)

        // The drive connection state is only refreshed when not in manual backup mode.
        if (!App.isManualBackup) {
            // In manual backup mode this flag keeps whatever value was last set, which is false
            // from initializeValues unless a caller changed it.
            setBoolValue(IS_DRIVE_CONNECTED_PHONE_HOME_KEY, PKDrive.instance.isDriveConnected)
        }
    }

    /**
     * Refreshes the live values, then encodes copies of the maps so that set* calls made during
     * encoding cannot change this payload. The groups are written in a fixed order: booleans,
     * strings, floats, then integers. Empty groups are skipped, so no "&&" appears, and the final
     * "&" is removed. If every map is empty, the result is an empty string.
     */
    fun buildParameterString(): String {
        refreshDynamicValuesBeforeSend()

        // Snapshot the entries before encoding them.
        val boolEntries = HashMap(boolDataEntries)
        val stringEntries = HashMap(stringDataEntries)
        val floatEntries = HashMap(floatDataEntries)
        val integerEntries = HashMap(integerDataEntries)

        var combinedParamsString = StringBuilder()

        // Convert Map to String of encoded params
        if (boolEntries.isNotEmpty()) {
            combinedParamsString.append(urlEncodeUTF8(boolEntries))
            combinedParamsString.append("&")
        }
        if (stringEntries.isNotEmpty()) {
            combinedParamsString.append(urlEncodeUTF8(stringEntries))
            combinedParamsString.append("&")
        }
        if (floatEntries.isNotEmpty()) {
            combinedParamsString.append(urlEncodeUTF8(floatEntries))
            combinedParamsString.append("&")
        }
        if (integerEntries.isNotEmpty()) {
            combinedParamsString.append(urlEncodeUTF8(integerEntries))
            combinedParamsString.append("&")
        }

        return combinedParamsString.toString().removeSuffix("&")
    }

    fun sendEarlyPhoneHomeOnce(userAction: String) {
        // The check and the set happen inside the lock, so when callers race only the first one
        // proceeds. Later calls return without doing anything.
        synchronized(earlyPhoneHomeLock) {
            if (hasSentEarlyPhoneHome) return
            hasSentEarlyPhoneHome = true
        }
        // The enqueue runs outside the lock, so other callers never wait while the parameters are
        // being built.
        enqueuePhoneHomeSend(userAction)
    }

    /**
     * Sets lastUserAction first so that the failure info built next includes this action. The
     * parameters are encoded now, on the calling thread, so the worker sends the state as it was
     * when the work was enqueued, not when it runs.
     */
    fun enqueuePhoneHomeSend(userAction: String) {
        // Update volatile user action field from the call site
        lastUserAction = userAction

        // WorkManager limits serialized Data to 10240 bytes, so the parameter string has to stay
        // well below that size.
        val inputData = workDataOf(
            "params" to buildParameterString(),
            "userAction" to userAction
        )

        // The worker does not start until a network connection is available.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // With linear backoff, each retry waits 10 s longer than the last: about 10, 20 and 30 s
        // before the first, second and third retries. 10 s is also the shortest backoff
        // WorkManager accepts.
        val work = OneTimeWorkRequestBuilder<PhoneHomeWorker>()
            .setInputData(inputData)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
            .setConstraints(constraints)
            .build()

        // REPLACE under a single unique name means a new enqueue cancels any pending or running
        // send. Only the newest snapshot is delivered; older payloads are dropped rather than
        // queued.
        WorkManager.getInstance(App.appContext).enqueueUniqueWork(
            "phone_home_send",
            ExistingWorkPolicy.REPLACE,
            work
        )
    }

    /**
     * Sends directly, without WorkManager, so there is no network constraint and no retry.
     * sendData only logs a failure.
     */
    fun assembleAndSendData(userAction: String) {
        // Update volatile user action field from the call site
        lastUserAction = userAction
        refreshDynamicValuesBeforeSend()

        // Snapshot the entries before handing them to the executor.
        val boolEntries = HashMap(boolDataEntries)
        val stringEntries = HashMap(stringDataEntries)
        val floatEntries = HashMap(floatDataEntries)
        val integerEntries = HashMap(integerDataEntries)

        executorService.execute {
            // Convert Map to String of encoded params
            var combinedParamsString = StringBuilder()
            if (boolEntries.isNotEmpty()) {
                combinedParamsString.append(urlEncodeUTF8(boolEntries))
                combinedParamsString.append("&")
            }
            if (stringEntries.isNotEmpty()) {
                combinedParamsString.append(urlEncodeUTF8(stringEntries))
                combinedParamsString.append("&")
            }
            if (floatEntries.isNotEmpty()) {
                combinedParamsString.append(urlEncodeUTF8(floatEntries))
                combinedParamsString.append("&")
            }
            if (integerEntries.isNotEmpty()) {
                combinedParamsString.append(urlEncodeUTF8(integerEntries))
                combinedParamsString.append("&")
            }
            var combinedParamsStringSafe: String = combinedParamsString.toString()
            // The encoding matches buildParameterString: empty groups are skipped and only the
            // single trailing "&" is removed.
            if (combinedParamsString.isNotEmpty()) {
                combinedParamsStringSafe = combinedParamsStringSafe.removeSuffix("&")
            }
            // The URL resource is read when the task runs, on the executor thread.
            val urlString = App.appContext.getString(R.string.url_phone_home)
            sendData(urlString, combinedParamsStringSafe, userAction)
        }
    }

    /**
     * Any exception, whether from a malformed URL, the connection or the response, is caught and
     * logged here. Callers never see a failure, and nothing is retried.
     */
    private fun sendData(targetURL: String, urlParameters: String, userAction: String) {
        var connection: HttpURLConnection? = null
        try {
            val url = URL((targetURL))
            connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                setRequestProperty("Content-Language", "en-US")
                useCaches = false
                doInput = true
                doOutput = true
                // Connecting and reading each wait at most 10 seconds before throwing a timeout,
                // which the catch below logs.
                connectTimeout = 10000
                readTimeout = 10000
            }

            // Send request
            connection.outputStream.use { os ->
                DataOutputStream(os).use { wr ->
                    wr.writeBytes(urlParameters)
                    // writeBytes keeps only the low byte of each char. URL-encoded parameters
                    // contain only ASCII characters, so nothing is lost.
                    wr.flush()
                }
            }

            // Reading responseCode gets the server's reply, which completes the request. A non-2xx
            // status is only logged here and is not treated as an error.
            logMessage("PhoneHome data was submitted with userAction: $userAction, statusCode: ${connection.responseCode}, and responseMessage: ${connection.responseMessage}")
        }
        catch (e: Exception) {
            logMessage("PhoneHome error: ${e.message}")
            logMessage(e.stackTraceToString())
        } finally {
            // disconnect runs on both the success and failure paths, so the connection is always
            // released.
            connection?.disconnect()
        }
    }

    /**
     * Runs an enqueued send and reports the result to WorkManager. A 2xx response is a success.
     * Network-level IOExceptions, HTTP 429 and HTTP 5xx are retried. Missing params, other HTTP
     * statuses and non-IO errors fail permanently.
     */
    class PhoneHomeWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
        override suspend fun doWork(): Result {
            // Without params nothing can be sent, so the work fails at once and is not retried.
            val params = inputData.getString("params") ?: return Result.failure()
            val userAction = inputData.getString("userAction") ?: "Unknown"
            val urlString = App.appContext.getString(R.string.url_phone_home)

            return try {
                sendPhoneHomeRequest(urlString, params, userAction)
                Result.success()
            } catch (e: UnknownHostException) {
                logMessage("UnknownHostException while sending PhoneHome data, retrying: ${e.message}")
                Result.retry()
            } catch (e: SocketTimeoutException) {
                logMessage("Timeout while sending PhoneHome data, retrying")
                Result.retry()
            } catch (e: ConnectException) {
                logMessage("ConnectException while sending PhoneHome data, retrying")
                Result.retry()
            } catch (e: HttpStatusException) {
                // For example, 503 or 429 is retried with the linear backoff, while 400 or 404
                // fails permanently.
                if (e.statusCode in 500..599 || e.statusCode == 429) {
                    logMessage("Transient HTTP ${e.statusCode} while sending PhoneHome data, retrying")
                    Result.retry()
                } else {
                    logMessage("Non-retryable HTTP ${e.statusCode} while sending PhoneHome data")
                    Result.failure()
                }
            } catch (e: IOException) {
                logMessage("IOException while sending PhoneHome data, retrying: ${e.message}")
                Result.retry()
            } catch (e: Throwable) {
                // Any error outside IOException is treated as permanent, and the work is not
                // retried.
                logMessage("Error while sending PhoneHomeData: ${e.message}")
                Result.failure()
            }
        }

        /**
         * Throws instead of logging so that doWork can choose between retry and failure. Any
         * status outside 200..299 becomes an HttpStatusException.
         */
        private fun sendPhoneHomeRequest(urlString: String, urlParameters: String, userAction: String) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(urlString)
                connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    setRequestProperty("Content-Language", "en-US")
                    useCaches = false
                    doInput = true
                    doOutput = true
                    connectTimeout = 10000
                    readTimeout = 10000
                }

                // Writes the parameters as UTF-8 bytes. Closing the stream with use ends the
                // request body before the status is read.
                connection.outputStream.use { os ->
                    os.write(urlParameters.toByteArray(Charsets.UTF_8))
                }

                val status = connection.responseCode
                // For example, 204 passes; 404 throws and doWork fails; 503 throws and doWork
                // retries.
                if (status !in 200..299) {
                    throw HttpStatusException(status, connection.responseMessage ?: "")
                }

                logMessage("PhoneHome data was submitted with userAction: $userAction and statusCode: ${connection.responseCode}, response message: ${connection.responseMessage}")
            } finally {
                connection?.disconnect()
            }
        }

        /**
         * Subclasses IOException so that it keeps the status code available to doWork, which must
         * catch it before the general IOException clause.
         */
        private class HttpStatusException(val statusCode: Int, message: String) : IOException("HTTP $statusCode $message")
    }
}

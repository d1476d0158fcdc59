/*
 * Wraps the app's private "PictureKeeper" SharedPreferences in typed Kotlin properties, so callers
 * read and write settings, account data, drive records and KeepSafe and Immich state without
 * handling keys. Each getter supplies its own fallback when a key is missing, and each setter goes
 * through androidx's edit extension, which applies the change in memory at once and writes it to
 * disk in the background. A few getters do more than read: the backup and restore tooltip flags
 * clear themselves when read, the contacts flag also checks the runtime permission, the product
 * getter can throw outside the UB module, and two testing flags read false unless appIsInTestMode.
 * The key strings at the end are what is actually stored, so changing one strands the value saved
 * under the old string. The launch count lives in a separate "PKSettings" file, and the device
 * history is read from an app-private text file.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.core.content.edit

import com.seltemex.picturekeeperlibrary.network.pkcApi.model.User
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UserResponse
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.DefaultFileSystem
import com.seltemex.picturekeeperlibrary.utils.PhotoPermissionState
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.isUbChromebook
import com.seltemex.picturekeeperlibrary.utils.isUltimateBackup
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class Prefs(context: Context) {

    /**
     * Opened from the constructor's context. Android hands back the same shared store for the same
     * name within a process, so separate Prefs instances see each other's writes. Some members
     * below use App.appContext instead of this context.
     */
    private val prefs = context.getSharedPreferences("PictureKeeper", Context.MODE_PRIVATE)

    /**
     * The Ultimate Backup values (UB_SSD, UB_4_IN_1) are stored as "is SSD" once the user has
     * chosen, and only the UB module may use them. The product selector's values (CLASSIC, MAX,
     * SSD) exist in every module and are stored by name under their own key, which wins when set.
     */
    var userSelectedProduct: UserSelectedProduct
        get() {
            prefs.getString(PREFS_USER_SELECTED_PRODUCT_NAME, null)?.let { name ->
                // A name that matches no constant reads as NONE_SELECTED, so the selector asks again.
                return UserSelectedProduct.entries.firstOrNull { it.name == name }
                    ?: UserSelectedProduct.NONE_SELECTED
            }
            // A stored boolean has only two values, so the missing key is the third state. Only a
            // key that was never written reads as NONE_SELECTED, in any module, so a module that
            // has not chosen yet can show its selector.
            if (!prefs.contains(PREFS_USER_SELECTED_PRODUCT)) {
                return UserSelectedProduct.NONE_SELECTED
            }
            // Reading the stored boolean throws unless isUltimateBackup() is true, so other
            // modules must not touch the UB values.
            if (!isUltimateBackup()) {
                throw RuntimeException("Accessing userSelectedProduct outside of UB module")
            }
            // The key is known to exist here, so the false fallback is never used: a stored true
            // reads as UB_SSD and a stored false reads as UB_4_IN_1.
            return if (prefs.getBoolean(PREFS_USER_SELECTED_PRODUCT, false)) UserSelectedProduct.UB_SSD
            else UserSelectedProduct.UB_4_IN_1
        }
        set(value) {
            when (value) {
                // Selector products are written only under the name key and leave the boolean key
                // as it was. Because the getter checks the name key first, a selector choice hides
                // any earlier UB choice until a UB value is set again.
                UserSelectedProduct.CLASSIC, UserSelectedProduct.MAX, UserSelectedProduct.SSD -> {
                    prefs.edit { putString(PREFS_USER_SELECTED_PRODUCT_NAME, value.name) }
                }
                else -> {
                    if (!isUltimateBackup()) {
                        throw RuntimeException("Setting userSelectedProduct outside of UB module")
                    }
                    // The name key is removed so the boolean below is what the getter reads.
                    prefs.edit {
                        remove(PREFS_USER_SELECTED_PRODUCT_NAME)
                        putBoolean(PREFS_USER_SELECTED_PRODUCT, value == UserSelectedProduct.UB_SSD)
                    }
                }
            }
        }

    /**
     * Reads "" when no token is stored. logOutUser removes the key, so the token also reads ""
     * after logout.
     */
    var userToken: String
        get() = prefs.getString(PREFS_TOKEN, "") ?: ""
        set(value) = prefs.edit { putString(PREFS_TOKEN, value) }

    var usersDetectedFileSystemWasReset: Boolean
        get() = prefs.getBoolean(PREFS_DIR_RESET, false)
        set(value) = prefs.edit { putBoolean(PREFS_DIR_RESET, value) }

    /**
     * Kept in the separate "PKSettings" file under "NumLaunches" rather than in prefs. A missing
     * key reads 1, so the first launch counts as one before anything has been written.
     */
    var numberOfAppLaunches: Int
        get() = App.appContext.getSharedPreferences("PKSettings", Context.MODE_PRIVATE).getInt("NumLaunches", 1)
        set(value) = App.appContext.getSharedPreferences("PKSettings", Context.MODE_PRIVATE).edit {
            putInt("NumLaunches", value)
        }

    var prominentAgreementAccepted: Boolean
        get() = prefs.getBoolean(PREFS_PROMINENT_AGREEMENT_ACCEPTED, false)
        set(value) {
            prefs.edit { putBoolean(PREFS_PROMINENT_AGREEMENT_ACCEPTED, value) }
        }

    /**
     * Each key is removed in its own edit. Afterwards the user getter returns "" for the email and
     * both names, userToken reads "", and the signed-in flag is set false through isUserLoggedIn.
     */
    fun logOutUser() {
        prefs.edit { remove("emailAddress") }
        prefs.edit { remove("firstName") }
        prefs.edit { remove("lastName") }
        prefs.edit { remove("password") }
        prefs.edit { remove(PREFS_TOKEN) }

        isUserLoggedIn = false
    }

    var user: User
        get() {
            // -1 is the marker for "no id" and becomes null. The setter never writes -1 itself; it
            // only skips the write when the id is null.
            val userId = prefs.getInt("userId", -1).let { if (it == -1) null else it }
            val email = prefs.getString("emailAddress", "") ?: ""
            val firstName = prefs.getString("firstName", "") ?: ""
            val lastName = prefs.getString("lastName", "") ?: ""
            val birthday = prefs.getString("birthday", "") ?: ""

            return User(userId, email, firstName, lastName, birthday)
        }
        set(value) {
            // A null id skips the write, so an id stored by an earlier call stays in place. The
            // other fields are always written, one edit each.
            value.id?.let {
                prefs.edit { putInt("userId", it) }
            }
            prefs.edit { putString("emailAddress", value.email) }
            prefs.edit { putString("firstName", value.first_name) }
            prefs.edit { putString("lastName", value.last_name) }
            prefs.edit { putString("birthday", value.birthday) }
            // The creation date is kept apart (pkcAccountCreationDate); like the id, a response
            // without one leaves the stored value in place.
            value.created_at?.let { pkcAccountCreationDate = it }
        }

    /**
     * Has its own flag and is not derived from whether a token is stored. logOutUser clears it,
     * and nothing else in this class sets it.
     */
    var isUserLoggedIn: Boolean
        get() = prefs.getBoolean("signedIn", false)
        set(value) = prefs.edit { putBoolean("signedIn", value) }

    /**
     * The PKC (company API) account, read field by field from the keys the user setter writes.
     * -1 is the stored marker for "no id" and is returned as null, as in the user getter.
     */
    val pkcUserId: Int?
        get() = prefs.getInt("userId", -1).let { if (it == -1) null else it }
    val userEmail: String
        get() = prefs.getString("emailAddress", "") ?: ""
    val userFirstName: String
        get() = prefs.getString("firstName", "") ?: ""
    val userLastName: String
        get() = prefs.getString("lastName", "") ?: ""
    val userBirthday: String
        get() = prefs.getString("birthday", "") ?: ""

    /**
     * The PKC account's creation date as the API sends it ("yyyy-MM-dd HH:mm:ss", UTC). With the
     * PKC user id it derives the Immich account and the RevenueCat app user id, so both stay null
     * until it is known. Setting null removes the key.
     */
    var pkcAccountCreationDate: String?
        get() = prefs.getString(PREFS_PKC_ACCOUNT_CREATION_DATE, null)
        set(value) = prefs.edit { putString(PREFS_PKC_ACCOUNT_CREATION_DATE, value) }

    /**
     * Stores the account and token of a successful PKC response; callers check that both are
     * present first.
     */
    fun setUserPrefsFromApiResponse(response: UserResponse) {
        // A null user or a null token leaves the stored value as it was, so a partial response can
        // update one without clearing the other.
        response.user?.let { user = it }
        response.token?.let { userToken = it }
    }

    /**
     * Until a purchase is written, this reads true in test mode and false otherwise.
     */
    var isAllUsbPurchased
        get() = prefs.getBoolean("isAllUsbUnlocked", appIsInTestMode)
        set(value) = prefs.edit { putBoolean("isAllUsbUnlocked", value) }

    /**
     * Reads "" when no URI has been recorded.
     */
    var lastRecordedPersistableUri
        get() = prefs.getString(PREFS_URI, "") ?: ""
        set(value) = prefs.edit { putString(PREFS_URI, value)}

    /*
    Note: modifying the contents of the set returned by this getter will not persist changes,
     you must call the setter with the desired set.
     */
    var persistableUriSet
        get() = prefs.getStringSet(PREFS_PERSISTABLE_URI_LIST, null) ?: setOf()
        set(value) = prefs.edit { putStringSet(PREFS_PERSISTABLE_URI_LIST, value) }

    /**
     * -1 means no free-space value has been recorded. The same holds for the capacity below.
     */
    var lastRecordedDriveFreeSpace
        get() = prefs.getLong(PREFS_DRIVE_FREE_SPACE, -1)
        set(value) = prefs.edit { putLong(PREFS_DRIVE_FREE_SPACE, value) }

    var lastRecordedDriveCapacity
        get() = prefs.getLong(PREFS_DRIVE_SIZE, -1)
        set(value) = prefs.edit { putLong(PREFS_DRIVE_SIZE, value) }

    /**
     * A missing key reads "Never found". The UUID and the last selected drive name use the same
     * fallback text.
     */
    var lastRecordedDriveSerialNumber
        get() = prefs.getString(PREFS_DRIVE_S_N, "Never found") ?: "Never found"
        set(value) = prefs.edit { putString(PREFS_DRIVE_S_N, value) }

    var lastRecordedDriveUuid
        get() = prefs.getString(PREFS_UUID, "Never found") ?: ""
        set(value) = prefs.edit { putString(PREFS_UUID, value) }

    var lastSelectedDriveName
        get() = prefs.getString(PREFS_LAST_SELECTED_DRIVE, "Never found") ?: ""
        set(value) = prefs.edit { putString(PREFS_LAST_SELECTED_DRIVE, value) }

    /*
    Note: modifying the contents of the set returned by this getter will not persist changes,
     you must call the setter with the desired set.
     */
    var validDetectedDriveUuidSet
        get() = prefs.getStringSet(PREFS_DRIVE_UUID_SET, null) ?: setOf()
        set(value) = prefs.edit { putStringSet(PREFS_DRIVE_UUID_SET, value) }

    /**
     * Reads "Unknown" until a value is written.
     */
    var lastRecordedFileCountsInBackupsDirectory
        get() = prefs.getString(PREFS_FILE_COUNTS_SENT, "Unknown") ?: "Unknown"
        set(value) = prefs.edit { putString(PREFS_FILE_COUNTS_SENT, value) }

    /**
     * Unlike the other set properties, this one reads null, not an empty set, when nothing is
     * stored. Writing null removes the key.
     */
    var removableDriveNamesDetectedList: Set<String>?
        get() = prefs.getStringSet(PREFS_REM_DRIVES, null)
        set(value) = prefs.edit { putStringSet(PREFS_REM_DRIVES, value) }

    var defaultFileSystem: DefaultFileSystem
        get() {
            // The fallback is UNKNOWN's own name, so a missing key parses back to UNKNOWN.
            val backupType = prefs.getString(PREFS_DEFAULT_BACKUP_TYPE, DefaultFileSystem.UNKNOWN.toString())
            return try {
                // valueOf throws for any name that is not a constant. For example, a stored "FOO"
                // reaches the catch below and reads as UNKNOWN, and so would a constant renamed
                // after its value was saved.
                DefaultFileSystem.valueOf(backupType!!)
            } catch (t: Throwable) {
                DefaultFileSystem.UNKNOWN
            }
        }
        set(backupType) = prefs.edit { putString(PREFS_DEFAULT_BACKUP_TYPE, backupType.toString()) }

    var hasValidDriveEverSuccessfullyConnected
        get() = prefs.getBoolean(PREFS_DRIVE_SUCCESS_CONNECT, false)
        set(value) = prefs.edit { putBoolean(PREFS_DRIVE_SUCCESS_CONNECT, value) }

    var isLastInsertedDriveValid
        get() = prefs.getBoolean(PREFS_DRIVE_VALID, false)
        set(value) = prefs.edit { putBoolean(PREFS_DRIVE_VALID, value) }

    /**
     * The fallback "Unknown" is non-null, so a missing key cannot trip the !!. The same holds for
     * lastSafPermissionPromptResult and lastGoogleAccountEmailUsed below.
     */
    var lastDriveVidAndPidInHex
        get() = prefs.getString(PREFS_VID_PID, "Unknown")!!
        set(value) = prefs.edit { putString(PREFS_VID_PID, value)}

    /**
     * Starts at 0. This class only stores the number, so a caller that wants to count must read
     * it, add one and write it back.
     */
    var prematureDriveDisconnectCount
        get() = prefs.getInt(PREFS_DRIVE_DISCONNECTS, 0)
        set(value) = prefs.edit { putInt(PREFS_DRIVE_DISCONNECTS, value) }

    /**
     * -1 means never recorded. The detected, connected and disconnected times are stored under the
     * keys "lastDriveConnectTimestamp", "lastDriveMountTimestamp" and
     * "lastDriveDisconnectTimestamp".
     */
    var persistedLastDriveDetectedTimestamp
        get() = prefs.getLong(PREFS_DRIVE_DETECTED_TIMESTAMP, -1)
        set(value) = prefs.edit { putLong(PREFS_DRIVE_DETECTED_TIMESTAMP, value) }

    var persistedLastDriveConnectedTimestamp
        get() = prefs.getLong(PREFS_DRIVE_CONNECTED_TIMESTAMP, -1)
        set(value) = prefs.edit { putLong(PREFS_DRIVE_CONNECTED_TIMESTAMP, value) }

    var persistedLastDriveDisconnectedTimestamp
        get() = prefs.getLong(PREFS_DRIVE_DISCONNECTED_TIMESTAMP, -1)
        set(value) = prefs.edit { putLong(PREFS_DRIVE_DISCONNECTED_TIMESTAMP, value) }

    /**
     * Reads "Never prompted" until a result is written.
     */
    var lastSafPermissionPromptResult
        get() = prefs.getString(PREFS_SAF_SUCC, "Never prompted")!!
        set(value) = prefs.edit { putString(PREFS_SAF_SUCC, value) }

    // PREFS
    var isPhotoBackupEnabled
        get() = prefs.getBoolean(PREFS_PHOTO_BACKUP, true)
        set(value) = prefs.edit { putBoolean(PREFS_PHOTO_BACKUP, value) }
    /**
     * Video and music backup default to on, like photo backup.
     */
    var isVideoBackupEnabled
        get() = prefs.getBoolean(PREFS_VIDEO_BACKUP, true)
        set(value) = prefs.edit { putBoolean(PREFS_VIDEO_BACKUP, value) }
    /**
     * With no stored choice, documents are backed up only when isUbChromebook() is true. Once the
     * user sets the flag, the stored value wins.
     */
    var isDocumentBackupEnabled
        get() = prefs.getBoolean(PREFS_DOCUMENT_BACKUP, isUbChromebook())
        set(value) = prefs.edit { putBoolean(PREFS_DOCUMENT_BACKUP, value) }
    var isMusicBackupEnabled
        get() = prefs.getBoolean(PREFS_MUSIC_BACKUP, true)
        set(value) = prefs.edit { putBoolean(PREFS_MUSIC_BACKUP, value) }
    /**
     * Reads true only if the stored flag is true and READ_CONTACTS is still granted. A revoked
     * permission therefore reads as false while the stored flag stays true. The setter writes only
     * the flag and does not check the permission.
     */
    var isContactsBackupEnabled
        get() = prefs.getBoolean(PREFS_CONTACTS_BACKUP, false) &&
                ContextCompat.checkSelfPermission(
                    App.appContext,
                    Manifest.permission.READ_CONTACTS
                ) ==
                PackageManager.PERMISSION_GRANTED
        set(value) = prefs.edit { putBoolean(PREFS_CONTACTS_BACKUP, value) }

    var isGooglePhotosBackupEnabled
        get() = prefs.getBoolean(PREFS_GOOGLE_PHOTOS_BACKUP, false)
        set(value) = prefs.edit { putBoolean(PREFS_GOOGLE_PHOTOS_BACKUP, value) }

    /**
     * Defaults to true, so the dialog shows until something sets this false.
     */
    var showGooglePhotosNotEnabledDialog
        get() = prefs.getBoolean(PREFS_SHOW_GOOGLE_PHOTOS_NOT_ENABLED, true)
        set(value) = prefs.edit { putBoolean(PREFS_SHOW_GOOGLE_PHOTOS_NOT_ENABLED, value) }

    var isGoogleDriveBackupEnabled
        get() = prefs.getBoolean(PREFS_GOOGLE_DRIVE_BACKUP, false)
        set(value) = prefs.edit { putBoolean(PREFS_GOOGLE_DRIVE_BACKUP, value) }

    /**
     * Reads 0 before any creation time has been recorded.
     */
    var mostRecentGooglePhotoBackedUpCreationTimestamp
        get() = prefs.getLong(PREFS_MOST_RECENT_GPHOTOS_BACKUP_CREATION_TIMESTAMP, 0L)
        set(value) = prefs.edit { putLong(PREFS_MOST_RECENT_GPHOTOS_BACKUP_CREATION_TIMESTAMP, value) }

    var lastGoogleAccountEmailUsed
        get() = prefs.getString(PREFS_LAST_GOOGLE_ACCOUNT_USED, "")!!
        set(value) = prefs.edit { putString(PREFS_LAST_GOOGLE_ACCOUNT_USED, value) }

    /**
     * Reading is a read-once operation. The getter returns the stored value, with true when
     * missing, and then writes false. The first read shows the tooltip and every later read
     * returns false, including reads made only for logging or debugging. The setter can re-arm it.
     */
    var showStartBackupTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_START_BACKUP, true).also {
            prefs.edit { putBoolean(PREFS_TOOLTIP_START_BACKUP, false) }
        }
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_START_BACKUP, value) }

    /**
     * Same read-once behaviour as showStartBackupTooltip. Each of the six tooltip flags below
     * clears only its own key.
     */
    var showSelectFilesSelectFolderTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_SELECT_FILES_SELECT_FOLDER, true).also {
            prefs.edit { putBoolean(PREFS_TOOLTIP_SELECT_FILES_SELECT_FOLDER, false) }
        }
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_SELECT_FILES_SELECT_FOLDER, value) }

    var showSelectFilesOpenFolderTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_SELECT_FILES_OPEN_FOLDER, true).also {
            prefs.edit { putBoolean(PREFS_TOOLTIP_SELECT_FILES_OPEN_FOLDER, false) }
        }
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_SELECT_FILES_OPEN_FOLDER, value) }

    var showSelectFilesSelectFilesTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_SELECT_FILES_SELECT_FILE, true).also {
            prefs.edit { putBoolean(PREFS_TOOLTIP_SELECT_FILES_SELECT_FILE, false) }
        }
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_SELECT_FILES_SELECT_FILE, value) }

    var showRestoreSelectFolderTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_RESTORE_FILES_SELECT_FOLDER, true).also {
            prefs.edit { putBoolean(PREFS_TOOLTIP_RESTORE_FILES_SELECT_FOLDER, false) }
        }
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_RESTORE_FILES_SELECT_FOLDER, value) }

    var showRestoreOpenFolderTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_RESTORE_FILES_OPEN_FOLDER, true).also {
            prefs.edit { putBoolean(PREFS_TOOLTIP_RESTORE_FILES_OPEN_FOLDER, false) }
        }
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_RESTORE_FILES_OPEN_FOLDER, value) }

    var showRestoreSelectFilesTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_RESTORE_FILES_SELECT_FILE, true).also {
            prefs.edit { putBoolean(PREFS_TOOLTIP_RESTORE_FILES_SELECT_FILE, false) }
        }
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_RESTORE_FILES_SELECT_FILE, value) }

    /**
     * Outside test mode this always reads false, whatever is stored. The setter still writes the
     * key, and that value takes effect if test mode is later on.
     */
    var resetSafPermissionEachTime
        get() = if (appIsInTestMode) {
            prefs.getBoolean(PREFS_TESTING_RESET_SAF, false)
        } else {
            false
        }
        set(value) {
            prefs.edit { putBoolean(PREFS_TESTING_RESET_SAF, value) }
        }

    var performBackupsManually
        get() = prefs.getBoolean(PREFS_PERFORM_BACKUP_MANUALLY, false)
        set(value) {
            prefs.edit { putBoolean(PREFS_PERFORM_BACKUP_MANUALLY, value) }
        }

    /**
     * In test mode a missing key reads true, because the fallback is appIsInTestMode itself.
     * Outside test mode it is always false.
     */
    var hideNaggingPrompts
        get() = if (appIsInTestMode) { prefs.getBoolean(PREFS_TESTING_HIDE_PROMPTS, appIsInTestMode) } else { false }
        set(value) = prefs.edit { putBoolean(PREFS_TESTING_HIDE_PROMPTS, value) }

    var isIgnoreLocalFilesDuringBackupsEnabled
        get() = prefs.getBoolean(PREFS_IGNORE_LOCAL_FILES_FOR_BACKUP, false)
        set(value) = prefs.edit { putBoolean(PREFS_IGNORE_LOCAL_FILES_FOR_BACKUP, value) }

    var alwaysCloneBackups
        get() = prefs.getBoolean(PREFS_TESTING_ALWAYS_CLONE_BACKUP, false)
        set(value) {
            prefs.edit { putBoolean(PREFS_TESTING_ALWAYS_CLONE_BACKUP, value) }
        }


    var isAppRated
        get() = prefs.getBoolean(PREFS_APP_RATED, false)
        set(value) = prefs.edit { putBoolean(PREFS_APP_RATED, value) }

    var isCloneBackupEnabled
        get() = prefs.getBoolean(PREFS_CLONE_BACKUP, false)
        set(value) = prefs.edit { putBoolean(PREFS_CLONE_BACKUP, value) }

    var isAlternateFilePickerEnabled
        get() = prefs.getBoolean(PREFS_ADVANCED_PHOTO_PICKER, false)
        set(value) = prefs.edit { putBoolean(PREFS_ADVANCED_PHOTO_PICKER, value) }

    /**
     * Reads 0 before any backup time has been written. The drive storage, support request and log
     * submission timestamps below do the same.
     */
    var lastBackupTimestamp
        get() = prefs.getLong(PREFS_LAST_BACKUP, 0L)
        set(value) = prefs.edit { putLong(PREFS_LAST_BACKUP, value) }

    var lastDriveStorageUpdateTimestamp
        get() = prefs.getLong(PREFS_LAST_DRIVE_STORAGE_UPDATE_TIMESTAMP, 0L)
        set(value) = prefs.edit { putLong(PREFS_LAST_DRIVE_STORAGE_UPDATE_TIMESTAMP, value) }

    var lastSupportRequestTimestamp
        get() = prefs.getLong(PREFS_LAST_SUPPORT_REQUEST_TIMESTAMP, 0L)
        set(value) = prefs.edit { putLong(PREFS_LAST_SUPPORT_REQUEST_TIMESTAMP, value) }

    var lastAutomaticLogSubmissionTimestamp
        get() = prefs.getLong(PREFS_LAST_AUTOMATIC_LOG_SUBMISSION_TIMESTAMP, 0L)
        set(value) = prefs.edit { putLong(PREFS_LAST_AUTOMATIC_LOG_SUBMISSION_TIMESTAMP, value) }

    /**
     * Reads "" until an id is written.
     */
    var oneSignalId
        get() = prefs.getString(PREFS_ONE_SIGNAL_PLAYER_ID, "") ?: ""
        set(value) = prefs.edit { putString(PREFS_ONE_SIGNAL_PLAYER_ID, value) }

    /* Used by photo tools */
    var photoToolApiCallResetTimestamp
        get() = prefs.getLong(PREFS_LAST_DEEP_AI_RESET, 0L)
        set(value) = prefs.edit { putLong(PREFS_LAST_DEEP_AI_RESET, value) }

    /** Used by photo tools */
    var numberOfPhotoToolApiCallsToday
        get() = prefs.getInt(PREFS_DEEP_AI_CALLS_TODAY, 0)
        set(value) = prefs.edit { putInt(PREFS_DEEP_AI_CALLS_TODAY, value) }

    /**
     * Null when nothing is stored. Setting null removes the key.
     */
    var magicStudioApiKey: String?
        get() = prefs.getString(MAGIC_STUDIO_KEY, null)
        set(value) = prefs.edit { putString(MAGIC_STUDIO_KEY, value) }

    /* Photo search tools and KeepSafe (the Immich uploads) */
    var isPhotoSearchToolsEnabled
        get() = prefs.getBoolean(PREFS_PHOTO_SEARCH_TOOLS_ENABLED, false)
        set(value) = prefs.edit { putBoolean(PREFS_PHOTO_SEARCH_TOOLS_ENABLED, value) }

    /**
     * Both consent flags default to false, so each stays off until the user agrees and a caller
     * writes true.
     */
    var userHasConsentedToPhotoSearchToolUploading
        get() = prefs.getBoolean(PREFS_PHOTO_SEARCH_TOOL_UPLOADING_CONSENT, false)
        set(value) = prefs.edit { putBoolean(PREFS_PHOTO_SEARCH_TOOL_UPLOADING_CONSENT, value) }

    var userHasConsentedToContactsAccess
        get() = prefs.getBoolean(PREFS_CONTACTS_ACCESS_CONSENT, false)
        set(value) = prefs.edit { putBoolean(PREFS_CONTACTS_ACCESS_CONSENT, value) }

    /**
     * Follows the KeepSafe entitlement: RevenueCat's listener and the paywall turn it on and off.
     */
    var isKeepSafeEnabled
        get() = prefs.getBoolean(PREFS_KEEP_SAFE_ENABLED, false)
        set(value) = prefs.edit { putBoolean(PREFS_KEEP_SAFE_ENABLED, value) }

    /**
     * Defaults to false and is stored apart from isKeepSafeEnabled, so turning KeepSafe off does
     * not change it.
     */
    var hasEverSubscribedToKeepSafe
        get() = prefs.getBoolean(PREFS_HAS_EVER_SUBSCRIBED_TO_KEEP_SAFE, false)
        set(value) = prefs.edit { putBoolean(PREFS_HAS_EVER_SUBSCRIBED_TO_KEEP_SAFE, value) }

    /**
     * A stored name that matches no constant reads as DONT_MOCK.
     */
    var keepSafeMockSubscriptionStatus: KeepSafeMockSubscriptionStatus
        get() {
            val name = prefs.getString(PREFS_KEEP_SAFE_MOCK_SUBSCRIPTION_STATUS, null)
            // When the key is missing, name is null and matches no constant, so a never-set status
            // also reads as DONT_MOCK. Because values are stored by constant name, renaming a
            // constant makes its saved value read as DONT_MOCK.
            return KeepSafeMockSubscriptionStatus.entries.firstOrNull { it.name == name }
                ?: KeepSafeMockSubscriptionStatus.DONT_MOCK
        }
        set(value) = prefs.edit { putString(PREFS_KEEP_SAFE_MOCK_SUBSCRIPTION_STATUS, value.name) }

    /**
     * Off by default, so KeepSafe uploads wait for an unmetered network unless the user allows
     * mobile data.
     */
    var enableMobileDataForKeepSafe
        get() = prefs.getBoolean(PREFS_ENABLE_MOBILE_DATA_FOR_KEEP_SAFE, false)
        set(value) = prefs.edit { putBoolean(PREFS_ENABLE_MOBILE_DATA_FOR_KEEP_SAFE, value) }

    /**
     * Off by default, so KeepSafe opens without a biometric check until this is set.
     */
    var requireBiometricsToAccessKeepSafe
        get() = prefs.getBoolean(PREFS_REQUIRE_BIOMETRICS_FOR_KEEP_SAFE, false)
        set(value) = prefs.edit { putBoolean(PREFS_REQUIRE_BIOMETRICS_FOR_KEEP_SAFE, value) }

    /**
     * Unlike the backup and restore tooltip flags, reading does not clear this one. It stays true
     * until a caller writes false.
     */
    var showKeepSafeNewSubscriberTooltip
        get() = prefs.getBoolean(PREFS_TOOLTIP_KEEP_SAFE_NEW_SUBSCRIBER, true)
        set(value) = prefs.edit { putBoolean(PREFS_TOOLTIP_KEEP_SAFE_NEW_SUBSCRIBER, value) }

    /*
    Note: modifying the contents of the set returned by this getter will not persist changes,
     you must call the setter with the desired set.
     */
    var promoNamesApplied: Set<String>
        get() = prefs.getStringSet(PREFS_PROMO_NAMES_APPLIED, null) ?: setOf()
        set(value) = prefs.edit { putStringSet(PREFS_PROMO_NAMES_APPLIED, value) }

    /**
     * The RevenueCat app user id the PKC backend returned with the last Immich login.
     */
    var keepSafeAppUserId: String?
        get() = prefs.getString(PREFS_KEEP_SAFE_APP_USER_ID, null)
        set(value) = prefs.edit { putString(PREFS_KEEP_SAFE_APP_USER_ID, value) }

    /**
     * Defaults to false, meaning not paused.
     */
    var isImmichPausedByUser
        get() = prefs.getBoolean(PREFS_IMMICH_PAUSED_BY_USER, false)
        set(value) = prefs.edit { putBoolean(PREFS_IMMICH_PAUSED_BY_USER, value) }

    /**
     * The Immich session; login stores them and logout sets them to null, which removes the keys.
     */
    var immichUserAccessToken: String?
        get() = prefs.getString(PREFS_IMMICH_USER_ACCESS_TOKEN, null)
        set(value) = prefs.edit { putString(PREFS_IMMICH_USER_ACCESS_TOKEN, value) }

    var immichUserId: String?
        get() = prefs.getString(PREFS_IMMICH_USER_ID, null)
        set(value) = prefs.edit { putString(PREFS_IMMICH_USER_ID, value) }

    /**
     * Starts at 0. This class only stores the number, and callers update it by writing a new
     * total.
     */
    var immichCountOfPhotosUploaded
        get() = prefs.getInt(PREFS_IMMICH_COUNT_OF_PHOTOS_UPLOADED, 0)
        set(value) = prefs.edit { putInt(PREFS_IMMICH_COUNT_OF_PHOTOS_UPLOADED, value) }

    /**
     * True for the production Immich server, whose URL the PKC backend hands out; false for the
     * local server at localImmichServerUrl (developers and tests).
     */
    var isUsingImmichProductionServer
        get() = prefs.getBoolean(PREFS_IS_USING_IMMICH_PRODUCTION_SERVER, true)
        set(value) = prefs.edit { putBoolean(PREFS_IS_USING_IMMICH_PRODUCTION_SERVER, value) }

    /**
     * Null until a login has returned a server URL; ImmichManager then uses its built-in URL.
     */
    var productionImmichServerUrl: String?
        get() = prefs.getString(PREFS_PRODUCTION_IMMICH_SERVER_URL, null)
        set(value) = prefs.edit { putString(PREFS_PRODUCTION_IMMICH_SERVER_URL, value) }

    /**
     * Defaults to an Immich server on this machine, on Immich's usual port.
     */
    var localImmichServerUrl: String
        get() = prefs.getString(PREFS_LOCAL_IMMICH_SERVER_URL, DEFAULT_LOCAL_IMMICH_SERVER_URL)
            ?: DEFAULT_LOCAL_IMMICH_SERVER_URL
        set(value) = prefs.edit { putString(PREFS_LOCAL_IMMICH_SERVER_URL, value) }

    /**
     * Defaults to false. KeepSafeMockSubscriptionStatus notes that mocking is honoured for sales
     * hosts.
     */
    var userIsSalesHost
        get() = prefs.getBoolean(PREFS_USER_IS_SALES_HOST, false)
        set(value) = prefs.edit { putBoolean(PREFS_USER_IS_SALES_HOST, value) }

    /**
     * Kept in ContactsChangeSignature's serialized form; null before the first contacts upload.
     */
    var lastUploadedContactsChangeSignature: String?
        get() = prefs.getString(PREFS_LAST_UPLOADED_CONTACTS_CHANGE_SIGNATURE, null)
        set(value) = prefs.edit { putString(PREFS_LAST_UPLOADED_CONTACTS_CHANGE_SIGNATURE, value) }

    /**
     * 0 means Find Photo has never been visited.
     */
    var lastVisitedFindPhotoTimestamp
        get() = prefs.getLong(PREFS_LAST_VISITED_FIND_PHOTO_TIMESTAMP, 0L)
        set(value) = prefs.edit { putLong(PREFS_LAST_VISITED_FIND_PHOTO_TIMESTAMP, value) }

    /*
    DownloadManager ids of the Immich downloads still running, as strings.
    Note: modifying the contents of the set returned by this getter will not persist changes,
     you must call the setter with the desired set.
     */
    var activeDownloadManagerIds: Set<String>
        get() = prefs.getStringSet(PREFS_ACTIVE_DOWNLOAD_MANAGER_IDS, null) ?: setOf()
        set(value) = prefs.edit { putStringSet(PREFS_ACTIVE_DOWNLOAD_MANAGER_IDS, value) }

    /**
     * Both developer console flags default to false and are plain stored booleans.
     */
    var devConsoleAlwaysUploadKeepSafeContacts
        get() = prefs.getBoolean(PREFS_DEV_CONSOLE_ALWAYS_UPLOAD_KEEP_SAFE_CONTACTS, false)
        set(value) = prefs.edit { putBoolean(PREFS_DEV_CONSOLE_ALWAYS_UPLOAD_KEEP_SAFE_CONTACTS, value) }

    var devConsoleAlwaysShowKeepSafeInAppAdFromOneSignal
        get() = prefs.getBoolean(PREFS_DEV_CONSOLE_ALWAYS_SHOW_KEEP_SAFE_AD, false)
        set(value) = prefs.edit { putBoolean(PREFS_DEV_CONSOLE_ALWAYS_SHOW_KEEP_SAFE_AD, value) }

    /* Google Photos */
    var isConnectedToGooglePhotos
        get() = prefs.getBoolean(PREFS_CONNECTED_TO_GOOGLE_PHOTOS, false)
        set(value) = prefs.edit { putBoolean(PREFS_CONNECTED_TO_GOOGLE_PHOTOS, value) }

    /**
     * "" when no picture has been shown.
     */
    var lastGoogleProfilePictureUrlUsed
        get() = prefs.getString(PREFS_LAST_GOOGLE_PROFILE_PICTURE_URL, "") ?: ""
        set(value) = prefs.edit { putString(PREFS_LAST_GOOGLE_PROFILE_PICTURE_URL, value) }

    /**
     * Stored as its intCode; a missing or unknown code reads as NO_ACCESS.
     */
    var photoPermissionState: PhotoPermissionState
        get() = PhotoPermissionState.fromCode(
            prefs.getInt(PREFS_PHOTO_PERMISSION_STATE, PhotoPermissionState.NO_ACCESS.intCode)
        ) ?: PhotoPermissionState.NO_ACCESS
        set(value) = prefs.edit { putInt(PREFS_PHOTO_PERMISSION_STATE, value.intCode) }

    /* Reported by phone home. -1 means no scan or search has recorded a value yet. */
    var countOfPhotoAssetsFromLastScan
        get() = prefs.getInt(PREFS_COUNT_OF_PHOTO_ASSETS_FROM_LAST_SCAN, -1)
        set(value) = prefs.edit { putInt(PREFS_COUNT_OF_PHOTO_ASSETS_FROM_LAST_SCAN, value) }

    /**
     * -1 means no scan has recorded a value yet. The same marker is used for both file sizes and
     * the contacts count below.
     */
    var countOfVideoAssetsFromLastScan
        get() = prefs.getInt(PREFS_COUNT_OF_VIDEO_ASSETS_FROM_LAST_SCAN, -1)
        set(value) = prefs.edit { putInt(PREFS_COUNT_OF_VIDEO_ASSETS_FROM_LAST_SCAN, value) }

    var fileSizeOfPhotoAssetsFromLastScan
        get() = prefs.getLong(PREFS_FILE_SIZE_OF_PHOTO_ASSETS_FROM_LAST_SCAN, -1L)
        set(value) = prefs.edit { putLong(PREFS_FILE_SIZE_OF_PHOTO_ASSETS_FROM_LAST_SCAN, value) }

    var fileSizeOfVideoAssetsFromLastScan
        get() = prefs.getLong(PREFS_FILE_SIZE_OF_VIDEO_ASSETS_FROM_LAST_SCAN, -1L)
        set(value) = prefs.edit { putLong(PREFS_FILE_SIZE_OF_VIDEO_ASSETS_FROM_LAST_SCAN, value) }

    var countOfContactsFromLastSearch
        get() = prefs.getInt(PREFS_COUNT_OF_CONTACTS_FROM_LAST_SEARCH, -1)
        set(value) = prefs.edit { putInt(PREFS_COUNT_OF_CONTACTS_FROM_LAST_SEARCH, value) }

    /**
     * The file system of the last drive, as a display name; null when none was recorded.
     */
    var lastRecordedDriveFormat: String?
        get() = prefs.getString(PREFS_LAST_RECORDED_DRIVE_FORMAT, null)
        set(value) = prefs.edit { putString(PREFS_LAST_RECORDED_DRIVE_FORMAT, value) }

    /* Analytics: each flag is set once, and the matching user property is re-sent at launch. */
    var hadLowDriveSpaceFailureWithinDay1
        get() = prefs.getBoolean(PREFS_LOW_DRIVE_SPACE_FAILURE_DAY_1, false)
        set(value) = prefs.edit { putBoolean(PREFS_LOW_DRIVE_SPACE_FAILURE_DAY_1, value) }

    /**
     * Like the day-one flag, it reads false until set. Nothing in this class sets it back.
     */
    var hadLowDriveSpaceFailureWithinWeek1
        get() = prefs.getBoolean(PREFS_LOW_DRIVE_SPACE_FAILURE_WEEK_1, false)
        set(value) = prefs.edit { putBoolean(PREFS_LOW_DRIVE_SPACE_FAILURE_WEEK_1, value) }

    // Returns an empty list if the file can't be read
    fun getDevicesPreviouslyUsedForBackupsList(): ArrayList<String> {
        // The streams are declared outside the try so that the finally block can close whichever
        // ones were opened before a failure.
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        val devicesList: ArrayList<String> = ArrayList()
        try {
            // Opens "devices.txt" from the app's private files directory. If the file has never
            // been written this throws, and the catch below returns an empty list.
            inputStream = App.appContext.openFileInput("devices.txt");
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)

            var line = bufferedReader.readLine()
            while (line != null) {
                // Each line is lowercased with Kotlin's locale-independent lowercase(). For
                // example, the lines "ABC" and "Def" come back as "abc" and "def", so callers
                // should compare against lowercased names.
                devicesList.add(line.lowercase())
                line = bufferedReader.readLine()
            }
        } catch (e: Exception) {
            //Note: do nothing in the case module tries to open for the first time, which is an exception.
        } finally {
            // Each stream is closed only if it was opened. A close failure is logged instead of
            // thrown, so the list already read is still returned.
            try {
                inputStream?.close()
                inputStreamReader?.close()
                bufferedReader?.close()
            } catch (io: IOException) {
                logMessage(tag = TAG, message = io.stackTraceToString())
            }
        }
        // If reading fails partway through, the catch swallows the error and this returns the
        // lines read before the failure. It returns an empty list only when nothing was read.
        return devicesList
    }

    /**
     * The selector values are stored by constant name, so renaming CLASSIC, MAX or SSD makes a
     * saved choice read as NONE_SELECTED. The UB values are stored as a boolean and are not
     * affected by renaming.
     */
    enum class UserSelectedProduct {
        NONE_SELECTED,
        UB_SSD,
        UB_4_IN_1,
        // The drives of the product selector, named alike in the PK and UB modules.
        CLASSIC,
        MAX,
        SSD,
    }

    /**
     * Lets debug builds and sales hosts show KeepSafe screens as if subscribed or not; callers
     * honour it only in those cases, so real users always see the RevenueCat status.
     */
    enum class KeepSafeMockSubscriptionStatus {
        /**
         * Stored by constant name through keepSafeMockSubscriptionStatus. An unknown or missing
         * name falls back to this constant.
         */
        DONT_MOCK,
        MOCK_SUBSCRIBED,
        MOCK_UNSUBSCRIBED_ELIGIBLE_FOR_1_MONTH_TRIAL,
        MOCK_UNSUBSCRIBED_INELIGIBLE_FOR_1_MONTH_TRIAL,
    }
}

/**
 * Holds only the UB choice, as "is SSD". The name key below holds selector choices and is read
 * first.
 */
private const val PREFS_USER_SELECTED_PRODUCT = "user_selected_product"
private const val PREFS_USER_SELECTED_PRODUCT_NAME = "user_selected_product_name"

/**
 * The string on the right of each constant is the key actually stored on disk. Changing it leaves
 * the old value unread, and the property falls back to its default.
 */
private const val PREFS_TOKEN = "PREFS_TOKEN"

private const val PREFS_PHOTO_BACKUP = "PREFS_PHOTO_BACKUP"
/**
 * Several constants are named differently from the string they store. For example, video backup is
 * saved under "doSendVideo", so search by the string when tracing stored data.
 */
private const val PREFS_VIDEO_BACKUP = "doSendVideo"
private const val PREFS_DOCUMENT_BACKUP = "doSendDocuments"
private const val PREFS_MUSIC_BACKUP = "doSendAudios"
private const val PREFS_CONTACTS_BACKUP = "doSendContacts"
private const val PREFS_APP_RATED = "PREFS_APP_RATED"
private const val PREFS_CLONE_BACKUP = "PREFS_CLONE_BACKUP"
private const val PREFS_ADVANCED_PHOTO_PICKER = "PREFS_ADVANCED_PHOTO_PICKER"
private const val PREFS_GOOGLE_PHOTOS_BACKUP = "PREFS_GOOGLE_PHOTOS_BACKUP"
private const val PREFS_SHOW_GOOGLE_PHOTOS_NOT_ENABLED = "SHOW_GOOGLE_PHOTOS_NOT_ENABLED"
private const val PREFS_LAST_BACKUP = "PREFS_LAST_BACKUP"
private const val PREFS_LAST_GOOGLE_ACCOUNT_USED = "lastGoogleEmail"
private const val PREFS_GOOGLE_DRIVE_BACKUP = "PREFS_GOOGLE_DRIVE_BACKUP"
/**
 * Backs resetSafPermissionEachTime, which ignores the stored value outside test mode. The
 * hide-prompts key below is gated the same way.
 */
private const val PREFS_TESTING_RESET_SAF = "resetSafPermission"
private const val PREFS_TESTING_HIDE_PROMPTS = "hidePrompts"
private const val PREFS_TESTING_ALWAYS_CLONE_BACKUP = "alwaysClone"
private const val PREFS_MOST_RECENT_GPHOTOS_BACKUP_CREATION_TIMESTAMP = "mostRecentGPhoto"
private const val PREFS_LAST_DRIVE_STORAGE_UPDATE_TIMESTAMP = "storageUpdated"
private const val PREFS_LAST_SUPPORT_REQUEST_TIMESTAMP = "lastSupportRequest"
private const val PREFS_LAST_AUTOMATIC_LOG_SUBMISSION_TIMESTAMP = "lastAutoLogSubmission"

private const val PREFS_TOOLTIP_START_BACKUP = "TOOLTIPS_SHOW_START_BACKUP"

private const val PREFS_TOOLTIP_SELECT_FILES_SELECT_FOLDER =
    "TOOLTIPS_SELECT_FILES_SELECT_FOLDER"

private const val PREFS_TOOLTIP_SELECT_FILES_OPEN_FOLDER =
    "TOOLTIPS_SELECT_FILES_OPEN_FOLDER"

private const val PREFS_TOOLTIP_SELECT_FILES_SELECT_FILE =
    "TOOLTIPS_SELECT_FILES_SELECT_FILE"

private const val PREFS_TOOLTIP_RESTORE_FILES_SELECT_FOLDER =
    "TOOLTIPS_RESTORE_FILES_SELECT_FOLDER"

private const val PREFS_TOOLTIP_RESTORE_FILES_OPEN_FOLDER =
    "TOOLTIPS_RESTORE_FILES_OPEN_FOLDER"

private const val PREFS_TOOLTIP_RESTORE_FILES_SELECT_FILE =
    "TOOLTIPS_RESTORE_FILES_SELECT_FILE"

private const val PREFS_PERFORM_BACKUP_MANUALLY =
    "performBackupsManually"

private const val PREFS_IGNORE_LOCAL_FILES_FOR_BACKUP =
    "ignoreLocal"

private const val PREFS_PROMINENT_AGREEMENT_ACCEPTED = "PREFS_PROMINENT_AGREEMENT_ACCEPTED"

/**
 * Backs usersDetectedFileSystemWasReset, which reads false when the key is missing.
 */
private const val PREFS_DIR_RESET = "fileSystemReset"

/**
 * These drive and URI keys are not private, so code outside this file can read or write the same
 * entries by key.
 */
const val PREFS_URI = "URI"
const val PREFS_PERSISTABLE_URI_LIST = "PERSISTABLE_URI_LIST"
const val PREFS_DRIVE_FREE_SPACE = "PREFS_DRIVE_FREE_SPACE"
const val PREFS_DRIVE_SIZE = "PREFS_DRIVE_SIZE"
const val PREFS_DRIVE_S_N = "PREFS_DRIVE_SERIAL_NUMBER"
const val PREFS_UUID = "driveUuid"
const val PREFS_LAST_SELECTED_DRIVE = "lastValidDriveName"
const val PREFS_DRIVE_UUID_SET = "DRIVE_UUID_SET"
const val PREFS_FILE_COUNTS_SENT = "lastFileCounts"
const val PREFS_REM_DRIVES = "PREFS_REM_DRIVES"
const val PREFS_DEFAULT_BACKUP_TYPE = "defaultSupportedBackupType"
const val PREFS_DRIVE_SUCCESS_CONNECT = "driveSuccessConnect"
const val PREFS_DRIVE_VALID = "lastDriveValid"
const val PREFS_VID_PID = "lastVidPid"
const val PREFS_DRIVE_DISCONNECTS = "prematureDisconnects"
const val PREFS_DRIVE_DETECTED_TIMESTAMP = "lastDriveConnectTimestamp"
const val PREFS_DRIVE_CONNECTED_TIMESTAMP = "lastDriveMountTimestamp"
const val PREFS_DRIVE_DISCONNECTED_TIMESTAMP = "lastDriveDisconnectTimestamp"

/**
 * Backs lastSafPermissionPromptResult, which reads "Never prompted" when the key is missing.
 */
const val PREFS_SAF_SUCC = "userSucceededSaf"

// OneSignal
private const val PREFS_ONE_SIGNAL_PLAYER_ID = "PREFS_OS_PLAYER_ID"

// PKC account
private const val PREFS_PKC_ACCOUNT_CREATION_DATE = "pkcAccountCreationDate"

// Photo search tools, KeepSafe and Immich
private const val PREFS_PHOTO_SEARCH_TOOLS_ENABLED = "photoSearchToolsEnabled"
private const val PREFS_PHOTO_SEARCH_TOOL_UPLOADING_CONSENT = "photoSearchToolUploadingConsent"
private const val PREFS_CONTACTS_ACCESS_CONSENT = "contactsAccessConsent"
private const val PREFS_KEEP_SAFE_ENABLED = "keepSafeEnabled"
private const val PREFS_HAS_EVER_SUBSCRIBED_TO_KEEP_SAFE = "hasEverSubscribedToKeepSafe"
private const val PREFS_KEEP_SAFE_MOCK_SUBSCRIPTION_STATUS = "keepSafeMockSubscriptionStatus"
private const val PREFS_ENABLE_MOBILE_DATA_FOR_KEEP_SAFE = "keepSafeMobileData"
private const val PREFS_REQUIRE_BIOMETRICS_FOR_KEEP_SAFE = "keepSafeRequireBiometrics"
private const val PREFS_TOOLTIP_KEEP_SAFE_NEW_SUBSCRIBER = "TOOLTIPS_KEEP_SAFE_NEW_SUBSCRIBER"
private const val PREFS_PROMO_NAMES_APPLIED = "promoNamesApplied"
private const val PREFS_KEEP_SAFE_APP_USER_ID = "keepSafeAppUserId"
private const val PREFS_IMMICH_PAUSED_BY_USER = "immichPausedByUser"
private const val PREFS_IMMICH_USER_ACCESS_TOKEN = "immichUserAccessToken"
private const val PREFS_IMMICH_USER_ID = "immichUserId"
private const val PREFS_IMMICH_COUNT_OF_PHOTOS_UPLOADED = "immichCountOfPhotosUploaded"
private const val PREFS_IS_USING_IMMICH_PRODUCTION_SERVER = "immichProductionServer"
private const val PREFS_PRODUCTION_IMMICH_SERVER_URL = "immichProductionServerUrl"
private const val PREFS_LOCAL_IMMICH_SERVER_URL = "immichLocalServerUrl"
/**
 * Used when no local URL is stored. localImmichServerUrl returns it without writing it, so the key
 * stays absent until a setter call.
 */
private const val DEFAULT_LOCAL_IMMICH_SERVER_URL = "http://localhost:2283"
private const val PREFS_USER_IS_SALES_HOST = "userIsSalesHost"
private const val PREFS_LAST_UPLOADED_CONTACTS_CHANGE_SIGNATURE = "lastUploadedContactsSignature"
private const val PREFS_LAST_VISITED_FIND_PHOTO_TIMESTAMP = "lastVisitedFindPhoto"
private const val PREFS_ACTIVE_DOWNLOAD_MANAGER_IDS = "activeDownloadManagerIds"
private const val PREFS_DEV_CONSOLE_ALWAYS_UPLOAD_KEEP_SAFE_CONTACTS = "alwaysUploadKeepSafeContacts"
private const val PREFS_DEV_CONSOLE_ALWAYS_SHOW_KEEP_SAFE_AD = "alwaysShowKeepSafeAd"

// Google Photos and photo permission
private const val PREFS_CONNECTED_TO_GOOGLE_PHOTOS = "connectedToGooglePhotos"
private const val PREFS_LAST_GOOGLE_PROFILE_PICTURE_URL = "lastGoogleProfilePicture"
/**
 * Holds PhotoPermissionState's intCode, not its name, so changing a code changes how saved values
 * read.
 */
private const val PREFS_PHOTO_PERMISSION_STATE = "photoPermissionState"

// Phone home
private const val PREFS_COUNT_OF_PHOTO_ASSETS_FROM_LAST_SCAN = "lastScanPhotoCount"
private const val PREFS_COUNT_OF_VIDEO_ASSETS_FROM_LAST_SCAN = "lastScanVideoCount"
private const val PREFS_FILE_SIZE_OF_PHOTO_ASSETS_FROM_LAST_SCAN = "lastScanPhotoSize"
private const val PREFS_FILE_SIZE_OF_VIDEO_ASSETS_FROM_LAST_SCAN = "lastScanVideoSize"
private const val PREFS_COUNT_OF_CONTACTS_FROM_LAST_SEARCH = "lastSearchContactCount"
/**
 * Holds the drive format as display text, and reads null when the key is missing.
 */
private const val PREFS_LAST_RECORDED_DRIVE_FORMAT = "lastDriveFormat"

// Analytics
private const val PREFS_LOW_DRIVE_SPACE_FAILURE_DAY_1 = "lowDriveSpaceFailureDay1"
private const val PREFS_LOW_DRIVE_SPACE_FAILURE_WEEK_1 = "lowDriveSpaceFailureWeek1"

// Used by photo tools
private const val PREFS_LAST_DEEP_AI_RESET = "lastDeepAiReset"
/**
 * Stores the photo tool call count. Neither accessor compares it with the reset timestamp, so the
 * count returns to zero only when a caller writes it.
 */
private const val PREFS_DEEP_AI_CALLS_TODAY = "numberDeepAiCalls"
/**
 * Stored as plain text in these preferences. Setting null removes the key.
 */
private const val MAGIC_STUDIO_KEY = "magicStudioKey"

/*
 * Holds the library's shared compile-time constants and a few fixed lists. These cover preference
 * key strings, Android API level numbers, request codes, byte and time units, timeouts, folder and
 * file names, and USB vendor and product id tables. No state lives here; every value is fixed
 * except googlePhotosScope, whose getter calls isAnyUbModule() again on each read. The numeric
 * constants are all Int, so sizes and durations built by multiplying them must stay within Int
 * range or be widened to Long first. Each drive family has three tables, one for vendor ids, one
 * for product ids and one for names, and the smaller families' id tables are subsets of the PK
 * ones.
 */
package com.seltemex.picturekeeperlibrary.utils

const val PREFS_NAME = "PictureKeeper"

/**
 * The stored strings, not the Kotlin names, are what end up saved, and they often differ
 * (PREFS_USER_TOKEN stores "PREFS_TOKEN"); changing a string leaves any value saved under the old
 * one unreachable through the constant.
 */
const val PREFS_SIGNED_IN = "signedIn"
const val PREFS_FIRST_NAME = "firstName"
const val PREFS_LAST_NAME = "lastName"
const val PREFS_EMAIL = "emailAddress"
const val PREFS_BIRTHDAY = "birthday"
const val PREFS_USER_ID = "userId"
const val PREFS_USER_TOKEN = "PREFS_TOKEN"
const val PREFS_PASSWORD = "password"

const val PREFS_PERSISTABLE_URI = "URI"
const val PREFS_DRIVE_UUID = "driveUuid"

const val PREFS_PERSISTED_LAST_DRIVE_DETECTED_TIMESTAMP = "lastDriveConnectTimestamp"
const val PREFS_PERSISTED_LAST_DRIVE_CONNECTED_TIMESTAMP = "lastDriveMountTimestamp"
const val PREFS_PERSISTED_LAST_DRIVE_DISCONNECTED_TIMESTAMP = "lastDriveDisconnectTimestamp"
/**
 * This is a preference key like its neighbours even though it lacks the PREFS_ prefix.
 */
const val PREMATURE_DRIVE_DISCONNECT_COUNT = "prematureDisconnects"
const val PREFS_CONTACTS_BACKUP = "doSendContacts"
const val PREFS_DOCUMENTS_BACKUP = "doSendDocuments"
const val PREFS_MUSIC_BACKUP = "doSendAudios"
const val PREFS_PERFORM_BACKUPS_MANUALLY = "performBackupsManually"
const val PREFS_ALWAYS_CLONE_BACKUPS = "alwaysClone"
const val PREFS_RESET_SAF_PERMISSION_EACH_TIME = "resetSafPermission"
const val PREFS_HAS_DRIVE_EVER_SUCCESSFULLY_CONNECTED = "driveSuccessConnect"


const val PREFS_LAST_BACKUP = "PREFS_LAST_BACKUP"
const val PREFS_DRIVE_FREE_SPACE = "PREFS_DRIVE_FREE_SPACE"
const val PREFS_LAST_DRIVE_STORAGE_UPDATE = "storageUpdated"

const val PREFS_LAST_DRIVE_VID_AND_PID = "lastVidPid"
const val PREFS_LAST_GOOGLE_ACCOUNT_EMAIL_USED = "lastGoogleEmail"
const val PREFS_LAST_FILE_COUNTS = "lastFileCounts"

const val PREFS_PHOTO_BACKUP = "PREFS_PHOTO_BACKUP"
const val PREFS_VIDEO_BACKUP = "doSendVideo"
const val PREFS_GOOGLE_PHOTOS_BACKUP = "PREFS_GOOGLE_PHOTOS_BACKUP"
const val PREFS_GOOGLE_DRIVE_BACKUP = "PREFS_GOOGLE_DRIVE_BACKUP"
const val PREFS_SHOW_GOOGLE_PHOTOS_NOT_ENABLED_DIALOG = "SHOW_GOOGLE_PHOTOS_NOT_ENABLED"
const val PREFS_ONE_SIGNAL_ID = "PREFS_OS_PLAYER_ID"
const val PREFS_LAST_AUTOMATIC_LOG_SUBMISSION_TIMESTAMP = "lastAutoLogSubmission"
const val PREFS_MOST_RECENT_GOOGLE_PHOTO_BACKED_UP_TIMESTAMP = "mostRecentGPhoto"
const val PREFS_USERS_DETECTED_FILESYSTEM_WAS_RESET = "fileSystemReset"
const val PREFS_LAST_SAF_PERMISSION_PROMPT_RESULT = "userSucceededSaf"
const val PREFS_IS_LIST_INSERTED_DRIVE_VALID = "lastDriveValid"
const val PREFS_IGNORE_LOCAL_FILES_DURING_BACKUPS = "ignoreLocal"

const val PREFS_ENCRYPTED_MAGIC_STUDIO_API_KEY = "magicStudioKey"
const val PREFS_LAST_SUPPORT_REQUEST_TIMESTAMP = "lastSupportRequest"
const val PREFS_HIDE_NAGGING_PROMPTS = "hidePrompts"
const val PREFS_APP_RATED = "PREFS_APP_RATED"
const val PREFS_USER_SELECTED_PRODUCT = "user_selected_product"
const val PREFS_DEEP_AI_CALL_RESET_TIMESTAMP = "lastDeepAiReset"
const val PREFS_NUMBER_OF_DEEP_AI_CALLS_TODAY = "numberDeepAiCalls"
const val PREFS_ALL_USB_PURCHASED = "isAllUsbUnlocked"
const val PREFS_ADVANCED_PHOTO_PICKER = "PREFS_ADVANCED_PHOTO_PICKER"
const val PREFS_DEFAULT_FILE_SYSTEM = "defaultSupportedBackupType"
const val PREFS_CLONE_BACKUP = "PREFS_CLONE_BACKUP"
const val PREFS_PROMINENT_AGREEMENT_ACCEPTED = "PREFS_PROMINENT_AGREEMENT_ACCEPTED"
const val PREFS_PERSISTABLE_URI_LIST = "PERSISTABLE_URI_LIST"
const val PREFS_REMOVABLE_DRIVES_DETECTED_LIST = "PREFS_REM_DRIVES"
const val PREFS_DRIVE_SERIAL_NUMBER = "PREFS_DRIVE_SERIAL_NUMBER"
const val PREFS_VALID_DETECTED_DRIVE_UUID_SET = "DRIVE_UUID_SET"
const val PREFS_DRIVE_SIZE = "PREFS_DRIVE_SIZE"
const val PREFS_LAST_VALID_DRIVE_NAME = "lastValidDriveName"

/**
 * These are Android API levels named by release, for comparing against the running SDK level; 32
 * is the 12L release between 31 and 33.
 */
const val ANDROID_6_SDK_23 = 23
const val ANDROID_7_SDK_24 = 24
const val ANDROID_7_1_SDK_25 = 25
const val ANDROID_8_SDK_26 = 26
const val ANDROID_8_1_SDK_27 = 27
const val ANDROID_9_SDK_28 = 28
const val ANDROID_10_SDK_29 = 29
const val ANDROID_11_SDK_30 = 30
const val ANDROID_12_SDK_31 = 31
const val ANDROID_12L_SDK_32 = 32
const val ANDROID_13_SDK_33 = 33
const val ANDROID_14_SDK_34 = 34
const val CAMERA_DIR = "Camera"
const val SCAN_DIR = "Scanned Photos"
const val GOOGLE_PHOTOS_DIR = "Google Photos"
const val BACKUPS_DIR = "Backups"
const val PKC_CONTACTS_DIR = "PK_Contacts"
/**
 * Request codes run from 405 to 418 with no gaps or repeats, so a handler comparing codes can tell
 * each flow apart; a new code should take 419 or later to stay distinct.
 */
const val REQUEST_CODE_SAF_PERMISSION = 405
const val REQUEST_CODE_ALTERNATE_PHOTO_PICKER = 406
const val REQUEST_CODE_INCREMENTAL_BACKUP = 407
const val REQUEST_CODE_INCREMENTAL_BACKUP_AND_CONNECT_TO_GOOGLE_PHOTOS = 408
const val REQUEST_CODE_SELECT_FILES_BACKUP = 409
const val REQUEST_CODE_SELECT_FILES_BACKUP_AND_CONNECT_TO_GOOGLE_PHOTOS = 410
const val REQUEST_CODE_RESTORE = 411
const val REQUEST_CODE_GOOGLE_SIGN_IN_MISSING_SCOPES = 412
const val REQUEST_CODE_CONNECT_TO_GOOGLE_PHOTOS = 413
const val REQUEST_CODE_READ_CONTACTS_PERMISSION = 414
const val REQUEST_CODE_SNAP_PHOTO = 415
const val REQUEST_CODE_SCAN_PHOTO = 416
const val REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER = 417
const val REQUEST_CODE_GALLERY_IN_CAMERA_SCAN_FRAGMENT = 418

/**
 * This is a custom broadcast action string, prefixed with a package-style namespace so it cannot
 * be confused with another app's action of the same short name.
 */
const val ACTION_USB_ACCESS_PERMISSION = "com.seltemex.picturekeeper.USB_PERMISSION"
const val BROADCAST_PK_UNMOUNTED_CHROMEBOOK = "BROADCAST_PK_UNMOUNTED"

/**
 * 7 * 1024 * 1024 = 7,340,032 bytes, a binary 7 MiB, unlike the decimal constants below it
 * (FIVE_MB_IN_BYTES is 5,000,000).
 */
const val UPDATE_PROGRESS_SIZE_IN_BYTES = 7 * 1024 * 1024
const val FIVE_MB_IN_BYTES = 5000000
const val ONE_MB_IN_BYTES = 1000000
const val TWENTY_FIVE_MB_IN_BYTES = 25000000
const val ONE_HUNDRED_MB_IN_BYTES = 100000000

/**
 * 2 * 60 * 1000 = 120,000 ms, that is two minutes.
 */
const val PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS = 2 * 60 * 1000

const val BYTES_PER_KIB = 1024

/**
 * Decimal and binary units differ: one MB is 1,000,000 bytes and one MiB is 1,048,576, so 500 MiB
 * of data reads as about 524 MB.
 */
const val BYTES_PER_MB = 1000000
const val BYTES_PER_MIB = 1024 * 1024

/**
 * BYTES_PER_GIB is 1,073,741,824, which fits in an Int, but 2 * BYTES_PER_GIB exceeds
 * Int.MAX_VALUE (2,147,483,647) and wraps negative unless one operand is a Long.
 */
const val BYTES_PER_GB = 1000000000
const val BYTES_PER_GIB = 1024 * 1024 * 1024

const val MILLIS_PER_MINUTE = 60 * 1000
const val MILLIS_PER_HOUR = 60 * 60 * 1000
/**
 * 60 * 60 * 24 * 1000 = 86,400,000 ms; multiplying it by 25 or more days in Int arithmetic passes
 * Int.MAX_VALUE.
 */
const val MILLIS_PER_DAY = 60 * 60 * 24 * 1000

/**
 * Each tooltip identifier stores the same text as its constant name; the first four belong to file
 * selection and the three after the gap to restore.
 */
const val TOOLTIPS_SELECT_FILES_SELECT_FOLDER = "TOOLTIPS_SELECT_FILES_SELECT_FOLDER"
const val TOOLTIPS_SELECT_FILES_OPEN_FOLDER = "TOOLTIPS_SELECT_FILES_OPEN_FOLDER"
const val TOOLTIPS_SELECT_FILES_SELECT_FILE = "TOOLTIPS_SELECT_FILES_SELECT_FILE"
const val TOOLTIPS_SHOW_START_BACKUP = "TOOLTIPS_SHOW_START_BACKUP"

const val TOOLTIPS_RESTORE_FILES_SELECT_FOLDER = "TOOLTIPS_RESTORE_FILES_SELECT_FOLDER"
const val TOOLTIPS_RESTORE_FILES_OPEN_FOLDER = "TOOLTIPS_RESTORE_FILES_OPEN_FOLDER"
const val TOOLTIPS_RESTORE_FILES_SELECT_FILE = "TOOLTIPS_RESTORE_FILES_SELECT_FILE"

/**
 * 20 * 60 * 1000 = 1,200,000 ms (20 minutes) and 8 * 60 * 1000 = 480,000 ms (8 minutes).
 */
const val GOOGLE_PHOTOS_BACKUP_SEARCHER_TIMEOUT_IN_MILLIS = 20 * 60 * 1000
const val BACKUP_COPIER_CURRENT_ASSET_TIMEOUT_IN_MILLIS = 8 * 60 * 1000

/**
 * These two are 30,000 ms and 60,000 ms.
 */
const val MAGIC_ERASE_POLL_REQUEST_TIMEOUT_IN_MILLIS = 30 * 1000
const val NO_DRIVE_FRAGMENT_TIMEOUT_IN_MILLIS = 60 * 1000
/**
 * Android's media scanner skips any directory that contains a file with this name.
 */
const val NO_MEDIA_FILE_NAME = ".nomedia"
const val DUMMY_FILE_FOR_DESKTOP_APP = ".ReservedForDesktopApp"
/**
 * 100 * 1,048,576 = 104,857,600 bytes, a 100 MiB file.
 */
const val DUMMY_FILE_SIZE_IN_BYTES = 100 * BYTES_PER_MIB

const val DRIVE_IDENTIFIER_FILE = "DriveIdentifier.json"

const val SUPPORT_NUMBER = "(555)555-0100"
/**
 * This limit is a count of calls allowed per day.
 */
const val PHOTO_TOOL_API_DAILY_QUOTA = 50

/**
 * This file name carries an upper-case VCF extension, so any comparison against it must match that
 * case or ignore case.
 */
const val PKC_RESTORE_ALL_CONTACTS_CONCATENATED_FILE = "Your restored contacts.VCF"

/**
 * Index 0 is January, so a 1-based month needs 1 subtracted: month 12 reads MONTHS[11],
 * "December".
 */
val MONTHS = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

/**
 * The second entry starts with the full text of the first, and the sixth with the fifth, so a
 * prefix test alone cannot tell those pairs apart.
 */
val moduleIdentifiers = listOf(
    "Picture Keeper Connect",

    "Picture Keeper Connect Amazon",

    "Picture Keeper Pro SSD",

    "Photo Stick Pro",

    "Ultimate Backup",
    "Ultimate Backup Chromebook"
)

// Each entry holds the same id twice plus a description of the drive it belongs to
val VALID_VID_FOR_PK_DRIVES: List<Triple<Int, Int, String>> = listOf(
    Triple(2316, 2316, "PK USB 2.0 and PKCON USB 3.0 TopDisk. Also used for PPS."),
    Triple(7055, 7055, "PK USB 3.0, PKCON USB 3.0, and PK Pro USB 3.0"),
    Triple(7119, 7119, "PK PRO HDD"),
    Triple(5421, 5421, "PK PRO HDD/UB SSD"),
    Triple(5964, 5964, "PK PRO HDD/UB SSD"),
    Triple(5421, 5421, "PK PRO HDD/UB SSD"),
    Triple(1500, 1500, "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"),
    Triple(1478, 1478, "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"),
    Triple(7531, 7531, "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"),
    Triple(9527, 9527, "Possibly part of a small batch of PK PRO USB 3.0 where we forgot to change VID"),
    Triple(12288, 12288, "I4Season (W901) UBDRIVE"),
    Triple(16384, 16384, "Norelsys (ID401) UBDRIVE"),
    Triple(9527, 9527, "New UBDRIVE VID reported on 12/21/23")
)
/**
 * Product ids have the same shape as the vendor list but are a separate list, so entries do not
 * pair by position: this one has 18 entries and the vendor list 13.
 */
val VALID_PID_FOR_PK_DRIVES: List<Triple<Int, Int, String>> = listOf(
    Triple(4096, 4096, "PK USB 2.0"),
    // PK USB 3.0
    Triple(818, 818, "PK USB 3.0"),
    Triple(1046, 1046, "PK PRO USB 3.0"),
    // PKCON USB 3.0 PID
    Triple(1812, 1812, "PKCON USB 3.0"),
    Triple(819, 819, "PK USB 3.0"),
    Triple(4545, 4545, "This only showed up in PPS code base. Possibly part of a small batch " +
        "of PK PRO USB 3.0 where we forgot to change VID."),
    // PKCON USB 3.0 TopDisk
    Triple(17733, 17733, "PKCON USB 3.0 TopDisk"),
    Triple(17990, 17990, "PPS only drive"),

    Triple(855, 855, "PK USB 3.0"),
    Triple(9001, 9001, "PK PRO HDD/UB SSD"),
    Triple(1378, 1378, "PK PRO HDD/UB SSD"),
    Triple(21930, 21930, "PK PRO HDD/UB SSD"),

    Triple(42368, 42368, "PK PRO HDD/UB SSD"),
    Triple(18247, 18247, "Possibly part of a small batch of PK PRO USB 3.0 " +
        "where we forgot to change PID"),
    Triple(4225, 4225, "Possibly part of a small batch of PK PRO USB 3.0 " +
        "where we forgot to change PID"),

    Triple(12290, 12290, "I4Season (W901) UBDRIVE"),
    Triple(16385, 16385, "Norelsys (ID401) UBDRIVE"),
    Triple(39169, 39169, "New UBDRIVE PID reported on 12/21/23")
)

/**
 * These names go with the PK id tables; the UB 4-in-1 and PPS families below each have their own
 * vendor, product and name lists.
 */
val DRIVE_NAMES_FOR_PK_DRIVES = listOf("PKBACKUP", "PKPRO", "PKSSD", "SSD")

/**
 * All three vendor entries here and all three product entries in the next list also appear in the
 * PK lists above.
 */
val VALID_VID_FOR_UB_4IN1_DRIVES: List<Triple<Int, Int, String>> = listOf(
    Triple(12288, 12288, "I4Season (W901) UBDRIVE"),
    Triple(16384, 16384, "Norelsys (ID401) UBDRIVE"),
    Triple(9527, 9527, "New UBDRIVE VID reported on 12/21/23")
)

val VALID_PID_FOR_UB_4IN1_DRIVES: List<Triple<Int, Int, String>> = listOf(
    Triple(12290, 12290, "I4Season (W901) UBDRIVE"),
    Triple(16385, 16385, "Norelsys (ID401) UBDRIVE"),
    Triple(39169, 39169, "New UBDRIVE PID reported on 12/21/23")
)

val DRIVE_NAMES_FOR_UB_4IN1_DRIVES = listOf("UBDRIVE")

/**
 * Every vendor id here also appears in VALID_VID_FOR_PK_DRIVES, and the PPS product list below
 * matches the first eight entries of VALID_PID_FOR_PK_DRIVES in the same order.
 */
val VALID_VID_FOR_PPS_DRIVES = listOf(
    Triple(2316, 2316, "PK USB 2.0 and PKCON USB 3.0 TopDisk. Also used for PPS."),
    Triple(7055, 7055, "PK USB 3.0, PKCON USB 3.0, and PK Pro USB 3.0"),
    Triple(1500, 1500, "Possibly part of a small batch of PK PRO USB 3.0 " +
        "where we forgot to change VID"),
    Triple(1478, 1478, "Possibly part of a small batch of PK PRO USB 3.0 " +
        "where we forgot to change VID"),
    Triple(7531, 7531, "Possibly part of a small batch of PK PRO USB 3.0 " +
        "where we forgot to change VID")
)
val VALID_PID_FOR_PPS_DRIVES: List<Triple<Int, Int, String>> = listOf(
    Triple(4096, 4096, "PK USB 2.0"),
    // PK USB 3.0
    Triple(818, 818, "PK USB 3.0"),
    Triple(1046, 1046, "PK PRO USB 3.0"),
    // PKCON USB 3.0 PID
    Triple(1812, 1812, "PKCON USB 3.0"),
    Triple(819, 819, "PK USB 3.0"),
    Triple(4545, 4545, "This only showed up in PPS code base. Possibly part of a small " +
        "batch of PK PRO USB 3.0 where we forgot to change VID"),
    // PKCON USB 3.0 TopDisk
    Triple(17733, 17733, "PKCON USB 3.0 TopDisk"),
    Triple(17990, 17990, "PPS only drive")
)

val DRIVE_NAMES_FOR_PPS_DRIVES = listOf("PETSAVER")

/**
 * Folder names are listed with their exact case; "Backups" is the same text as BACKUPS_DIR.
 */
val foldersToIgnoreOnUsbDrive = listOf(
    "Backups",
    "Picture Keeper",
    "Program Files",
    "Support",
    "Quick Start Guide",
    "LOST.DIR"
)

/**
 * These are the Google Photos Library API OAuth scopes; the read-only one adds ".readonly" to the
 * same scope path.
 */
private const val GOOGLE_PHOTOS_SCOPE_READ_AND_WRITE = "https://www.googleapis.com/auth/photoslibrary"
private const val GOOGLE_PHOTOS_SCOPE_READ_ONLY = "https://www.googleapis.com/auth/photoslibrary.readonly"

// Any UB module only gets read-only access to photos
val googlePhotosScope: String
    get() = if (isAnyUbModule()) {
        GOOGLE_PHOTOS_SCOPE_READ_ONLY
    } else {
        GOOGLE_PHOTOS_SCOPE_READ_AND_WRITE
    }

// test credentials
const val TEST_EMAIL = "qa.tester@mail.example"
const val PASSWORD_FOR_TEST_EMAIL = "TEST_PASSWORD_PLACEHOLDER"

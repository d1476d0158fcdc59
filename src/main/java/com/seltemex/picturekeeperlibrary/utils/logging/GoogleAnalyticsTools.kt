/*
 * Wraps Firebase Analytics logging: it defines the event, parameter and user-property names,
 * forwards events and properties to App.firebaseAnalytics, and derives account-age figures from
 * the PKC account creation date kept in prefs. The date string is parsed as UTC and turned into
 * whole days since creation. That day count decides whether the low-drive-space user properties
 * are set, each only once, with prefs flags remembering that they were set.
 * seedStickyUserPropertiesAtLaunch reads those same flags back so the properties are sent again on
 * each launch.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Screen-view events and the screen-name parameter reuse Firebase's predefined names; every other
 * event, parameter and property name below is a plain custom string.
 */
const val EVENT_SCREEN_VIEW = FirebaseAnalytics.Event.SCREEN_VIEW
const val EVENT_REVIEW_PROMPT_CLICKED = "review_prompt_clicked"
const val EVENT_BUY_DRIVE_CLICKED = "buy_drive_clicked"
const val EVENT_PAYWALL_VIEWED = "paywall_viewed"
const val EVENT_PAYWALL_CONVERTED = "paywall_converted"
const val EVENT_PAYWALL_PURCHASE_FAILED = "paywall_purchase_failed"
const val EVENT_RESTORE_SUCCESSFUL = "restore_successful"
const val EVENT_BACKUP_SUCCESSFUL = "backup_successful"
const val EVENT_BACKUP_FAILED = "backup_failed"
const val EVENT_MOVEMENT_DETECTED_DURING_BACKUP = "movement_detected_during_backup"
const val EVENT_BACKUP_SEARCHER_START = "backup_searcher_start"
const val EVENT_BACKUP_SEARCHER_DONE = "backup_searcher_done"
const val EVENT_NEW_DRIVE_CONNECTED = "new_drive_connected"
const val EVENT_DRIVE_PERMISSION_GRANTED = "drive_permission_granted"
const val EVENT_DRIVE_PERMISSION_DENIED = "drive_permission_denied"
const val EVENT_DRIVE_TOTAL_SPACE_CALCULATED = "drive_total_space_calculated"
const val EVENT_DRIVE_SCAN_COMPLETE = "drive_scan_complete"
const val EVENT_PHOTO_TOOL_USED = "photo_tool_used"
const val EVENT_DRIVE_DISCONNECTED_PREMATURELY = "drive_disconnected_prematurely"

const val PARAM_SCREEN_NAME = FirebaseAnalytics.Param.SCREEN_NAME
const val PARAM_PAYWALL_ENTRY_POINT = "paywall_entry_point"
const val PARAM_PAYWALL_PROMO_APPLIED = "paywall_promo_applied"
const val PARAM_DAYS_FROM_SIGNUP_TO_SUBSCRIPTION = "days_from_signup_to_subscription"
const val PARAM_PURCHASE_FAILURE_REASON = "purchase_failure_reason"
const val PARAM_BACKUP_SUCCESSFUL_DRIVE_FREE_SPACE_IN_GB = "backup_successful_drive_free_space"
const val PARAM_BACKUP_NUMBER_WHEN_BACKUP_SUCCESSFUL = "backup_successful_backup_number"
const val PARAM_BACKUP_FAILED_REASON = "backup_failed_reason"
const val PARAM_BACKUP_NUMBER_WHEN_BACKUP_FAILED = "backup_failed_backup_number"
const val PARAM_MOVEMENT_DETECTED_INCIDENT_NUMBER = "movement_detected_incident_number"
const val PARAM_BACKUP_SEARCHER_START_IS_CONTACTS_ENABLED = "backup_searcher_start_contacts_enabled"
const val PARAM_BACKUP_SEARCHER_START_BACKUP_TYPE = "backup_searcher_start_backup_type"
const val PARAM_BACKUP_SEARCHER_DONE_BACKUP_SIZE_IN_GB = "backup_searcher_done_backup_size"
const val PARAM_BACKUP_SEARCHER_DONE_PHOTOS_FOUND = "backup_searcher_done_photos_found"
const val PARAM_BACKUP_SEARCHER_DONE_VIDEOS_FOUND = "backup_searcher_done_videos_found"
const val PARAM_BACKUP_SEARCHER_DONE_AUDIOS_FOUND = "backup_searcher_done_audios_found"
const val PARAM_BACKUP_SEARCHER_DONE_CONTACTS_FOUND = "backup_searcher_done_contacts_found"
const val PARAM_BACKUP_SEARCHER_DONE_ALL_OTHERS_FOUND = "backup_searcher_done_all_others_found"
const val PARAM_BACKUP_SEARCHER_DONE_PHOTOS_SIZE_IN_GB = "backup_searcher_done_photos_size"
const val PARAM_BACKUP_SEARCHER_DONE_VIDEOS_SIZE_IN_GB = "backup_searcher_done_videos_size"
const val PARAM_BACKUP_SEARCHER_DONE_AUDIOS_SIZE_IN_GB = "backup_searcher_done_audios_size"
const val PARAM_BACKUP_SEARCHER_DONE_ALL_OTHERS_SIZE_IN_GB = "backup_searcher_done_all_others_size"
const val PARAM_BACKUP_SEARCHER_DONE_DRIVE_FREE_SPACE_IN_GB = "backup_searcher_done_drive_free_space"
const val PARAM_BACKUP_SEARCHER_DONE_FILES_SKIPPED = "backup_searcher_done_files_skipped"
const val PARAM_URI_OF_WRONG_FOLDER_SELECTED = "uri_of_wrong_folder_selected"
const val PARAM_DRIVE_TOTAL_SPACE_IN_GB = "drive_total_space"
const val PARAM_MOST_POPULATED_FOLDER_FLASH_PATH = "most_populated_folder_flash_path"
const val PARAM_MOST_POPULATED_FOLDER_FILE_COUNT = "most_populated_folder_file_count"
const val PARAM_PHOTO_TOOL_USED_NAME = "photo_tool_used_name"

/**
 * User property values are sent as strings, so counts and flags are converted with toString before
 * being set.
 */
const val USER_PROPERTY_SUBSCRIPTION_PRODUCT = "subscription_product"
const val USER_PROPERTY_SUBSCRIPTION_PHASE = "subscription_phase"
const val USER_PROPERTY_USER_SELECTED_PRODUCT = "user_selected_product"
const val USER_PROPERTY_LOW_DRIVE_SPACE_WEEK_1 = "low_drive_space_week_1"
const val USER_PROPERTY_LOW_DRIVE_SPACE_DAY_1 = "low_drive_space_day_1"
const val USER_PROPERTY_DRIVES_OWNED_COUNT = "drives_owned_count"

// Format of the PKC account creation date stored in prefs.
private val PKC_ACCOUNT_CREATION_DATE_FORMATTER =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/**
 * When App.firebaseAnalytics is null the event is dropped without any error, and a null params
 * bundle logs the event with no parameters.
 */
fun logAnalyticsEvent(eventName: String, params: Bundle? = null) {
    App.firebaseAnalytics?.logEvent(eventName, params)
}

/**
 * Also does nothing when App.firebaseAnalytics is null; the value is forwarded as given, including
 * null.
 */
fun setAnalyticsUserProperty(name: String, value: String?) {
    App.firebaseAnalytics?.setUserProperty(name, value)
}

// Boolean flags are logged as a Long (1 or 0)
fun Boolean.toAnalyticsLong(): Long = if (this) 1L else 0L

// Converts a byte count to gibibytes (GiB, 1024^3).
fun bytesToGibForAnalytics(bytes: Long): Double = bytes / 1_073_741_824.0

/*
Parses the PKC account creation date stored in prefs as a UTC instant.
Returns null if the value is missing, empty or can't be parsed.
*/
fun parsedPkcAccountCreationDate() =
    prefs.pkcAccountCreationDate?.takeIf { it.isNotEmpty() }?.let {
        try {
            // The whole string must match the pattern, so a value without the seconds part fails
            // and is handled below; the local time is read as UTC with no zone conversion.
            LocalDateTime.parse(it, PKC_ACCOUNT_CREATION_DATE_FORMATTER).toInstant(ZoneOffset.UTC)
        } catch (e: Exception) {
            // Any parse failure is logged and becomes null, so callers treat a bad value like a
            // missing one.
            logMessage("parsedPkcAccountCreationDate() couldn't parse '$it': ${e.message}")
            null
        }
    }

/*
Whole days from PKC account creation to the given instant (default now). Returns null if the
account creation date is unavailable, and 0 if the given instant is before the creation date.
*/
fun daysSincePkcAccountCreation(referenceInstant: Instant = Instant.now()): Long? {
    val accountCreationDate = parsedPkcAccountCreationDate() ?: return null
    // Counts whole 24-hour periods and drops the remainder: 47 hours after creation gives 1, and
    // 23 hours gives 0.
    val daysSinceAccountCreation = ChronoUnit.DAYS.between(accountCreationDate, referenceInstant)
    // A reference instant before creation would give a negative count; it is clamped to 0.
    return if (daysSinceAccountCreation >= 0) daysSinceAccountCreation else 0L
}

// Flags a low-drive-space failure within the first week and first day after PKC account creation.
fun recordLowDriveSpaceFailureForAnalytics() {
    // Without a usable creation date nothing is recorded, and neither flag is set.
    val daysSincePkcAccountCreation = daysSincePkcAccountCreation() ?: return
    // Values 0 through 7 qualify, which covers up to just under 8 days after creation; the prefs
    // flag means the property is sent only the first time.
    if (daysSincePkcAccountCreation <= 7 && !prefs.hadLowDriveSpaceFailureWithinWeek1) {
        prefs.hadLowDriveSpaceFailureWithinWeek1 = true
        setAnalyticsUserProperty(USER_PROPERTY_LOW_DRIVE_SPACE_WEEK_1, 1.toString())
    }
    // Values 0 and 1 qualify, so a failure under 48 hours after creation sets both the day-1 and
    // the week-1 property.
    if (daysSincePkcAccountCreation <= 1 && !prefs.hadLowDriveSpaceFailureWithinDay1) {
        prefs.hadLowDriveSpaceFailureWithinDay1 = true
        setAnalyticsUserProperty(USER_PROPERTY_LOW_DRIVE_SPACE_DAY_1, 1.toString())
    }
}

// Re-sends the low-drive-space user properties and the number of valid detected drives at launch.
fun seedStickyUserPropertiesAtLaunch() {
    // These flags are only ever turned on in this file, so once set, the property is sent again at
    // every launch.
    if (prefs.hadLowDriveSpaceFailureWithinDay1) {
        setAnalyticsUserProperty(USER_PROPERTY_LOW_DRIVE_SPACE_DAY_1, 1.toString())
    }
    if (prefs.hadLowDriveSpaceFailureWithinWeek1) {
        setAnalyticsUserProperty(USER_PROPERTY_LOW_DRIVE_SPACE_WEEK_1, 1.toString())
    }
    // validDetectedDriveUuidSet is a set, so each drive UUID is counted once.
    setAnalyticsUserProperty(USER_PROPERTY_DRIVES_OWNED_COUNT, prefs.validDetectedDriveUuidSet.size.toString())
}

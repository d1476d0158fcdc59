/*
 * Defines the fixed catalogue of errors the local error log can record, each with a numeric id, a
 * short description and a suggested action. Only the errorId is stored, so fromId is how stored
 * rows are turned back into entries, and an id that matches no entry yields null.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

// Errors recorded in the local error log, each with a stable id, a description and support text.
enum class TrackedError(val errorId: Int, val description: String, val supportText: String) {
    /**
     * Ids run 1 to 24 without gaps or repeats; since stored rows hold only the id, changing or
     * reusing an id would relabel occurrences already in the log.
     */
    BACKUP_FAILED_LOW_PHONE_SPACE(1, "Backup failed due to low phone space", "Free up space on phone"),
    BACKUP_FAILED_LOW_DRIVE_SPACE(2, "Backup failed due to low drive space", "Free up space on drive or buying another drive"),
    /**
     * The 4GB limit here is only text; nothing in this enum checks file sizes.
     */
    FILE_TOO_LARGE_FOR_FAT32(3, "Backup of file skipped because FAT32 can't store files larger than 4GB", "Reformat drive using exFAT format"),
    BACKUP_CANCELLED_LOW_BATTERY(4, "Backup cancelled due to low battery", "Charge the phone"),
    BACKUP_FAILED_LOST_CONNECTION(5, "Backup failed due to lost network connection", "Ensure stable connection"),
    BACKUP_FAILED_FETCHING_DEVICE_DIR(6, "Backup failed because device folder on drive couldn't be fetched", "Reconnect drive; reformat if this happens repeatedly"),
    BACKUP_FAILED_REPEATED_IO_ERRORS(7, "Backup failed because several files in a row failed to copy", "Likely failing or corrupt drive; try another drive or reformat"),
    IO_ERROR_DURING_BACKUP(8, "Input/output error during backup", "Possible failing or corrupt drive; reformat or replace if this happens repeatedly"),
    DRIVE_BECAME_READ_ONLY(9, "Drive became read-only during backup", "Likely failing or corrupt drive; reconnect or reformat"),
    BACKUP_FAILED_GOOGLE_PHOTOS_API(10, "Backup failed due to Google Photos API error", "Try again later"),
    DRIVE_DISCONNECTED_PREMATURELY(11, "Drive disconnected shortly after being connected", "Disconnect/reconnect drive, restart phone, or reformat"),
    DRIVE_DISCONNECTED_IMPROPERLY(12, "Drive disconnected without properly ejecting", "Whenever possible, eject drive properly to avoid corruption issues"),
    DRIVE_DISCONNECTED_DURING_BACKUP(13, "Drive disconnected during backup", "Keep drive connected and don't move the phone"),
    INVALID_DRIVE_DETECTED(14, "Invalid (non-SITP) drive detected", "Use an SITP drive"),
    /**
     * The 60-second and 3-second figures in this and later texts are fixed wording, not read from
     * any setting.
     */
    DRIVE_CONNECTION_TIMEOUT(15, "Drive was detected but couldn't fully connect within 60 seconds", "Reconnect drive, restart phone, or try another adapter"),
    REDUNDANT_DIRECTORY_DELETED(16, "Redundant directory deleted", "No action needed"),
    FILE_PATH_MISMATCH(17, "Expected path of file doesn't match its actual path", "Usually self-corrects; no action needed unless backups misbehave"),
    DRIVE_SPACE_CALCULATION_SLOW(18, "Drive space calculation took more than 3 seconds", "No action needed; slow or very large drive"),
    DRIVE_SNAPSHOT_OUT_OF_SYNC(19, "Drive snapshot is not in sync with actual drive contents", "Usually self-heals on next scan; no action unless backups misbehave"),
    DRIVE_NOT_MOUNTABLE(20, "Drive is not mountable", "Reconnect drive, try another cable or port, or reformat"),
    FILE_SKIPPED_BACKUP_TIMEOUT(21, "File skipped during backup due to 60-second timeout", "File on phone may be inaccessible, drive may be corrupted, or something else is wrong"),
    PHONE_STORAGE_INACCESSIBLE(22, "Inaccessible phone storage while initializing customer logging", "Restart phone"),
    HIGH_PHONE_TEMPERATURE(23, "High phone temperature during backup", "Wait a while and try again; repeated occurrences could indicate a drive hardware issue"),
    /**
     * Shares its support text with BACKUP_FAILED_LOW_PHONE_SPACE but has its own id, so the two
     * are counted separately.
     */
    DATABASE_FAILED_LOW_PHONE_SPACE(24, "Database write failed due to low phone space", "Free up space on phone");

    companion object {
        /**
         * A linear scan over entries that returns the first match, so with a duplicated id the
         * earlier entry would win; unknown ids return null.
         */
        fun fromId(errorId: Int): TrackedError? = entries.firstOrNull { it.errorId == errorId }
    }
}

package com.seltemex.picturekeeperlibrary.ui.settings.reset

/**
 * What a reset erases; one constant per row of the reset screen, plus FACTORY, which the dev
 * console also starts.
 */
enum class ResetType {
    /** The backed-up files in the drive's Backups folder. The records stay, so the next backup
     * resumes instead of copying everything again. */
    ERASE_FILES,
    /** The phone's records of what was copied, so the next backup copies everything again. The
     * files stay on the drive. */
    ERASE_BACKUP_RECORDS,
    ERASE_FILES_AND_BACKUP_RECORDS,
    /** The company server's records of the phone's uploads (its transfer log). */
    ERASE_UPLOAD_RECORDS,
    /** Manual backup mode has no drive: only the phone's records of what was prepared. */
    MANUAL_BACKUP_RESET,
    /** Everything the app wrote on the drive, except the file the drive came with from the
     * factory, and the phone's records. */
    FACTORY
}

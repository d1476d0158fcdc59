package com.seltemex.picturekeeperlibrary.utils.storage

object OldBackupRecordsEntry {
    const val OLD_BACKUP_RECORDS_TABLE = "transfer_record"
    const val ID = "_id"

    /**
     * Not used and inconsistently set
     */
    const val RELATIVE_PATH_UNUSED = "asset_id"

    /**
     * Stored as an absolute path or as a content id number
     */
    const val PATH_OR_ID = "asset_name"

    /**
     * Constant names do not match the column names; for example, LAST_MODIFIED is stored in
     * "album_name".
     */
    const val ASSET_NAME_UNUSED = "service_name"
    const val LAST_MODIFIED = "album_name"
    const val FILE_SIZE = "created_date"

    /**
     * Not used and inconsistently set
     */
    const val UNUSED = "file_size"
}

package com.seltemex.picturekeeperlibrary.utils.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils

import androidx.core.database.getLongOrNull

import com.seltemex.picturekeeperlibrary.assets.GoogleDriveAsset
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.ImmichAssetQuality
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.File
import java.util.ArrayList

class BackupDbHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL("CREATE TABLE transfer_record_new (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_path_or_google_id TEXT, usb_path TEXT, creation_timestamp INTEGER, last_modified TEXT, file_size INTEGER, google_photos_creation_timestamp INTEGER);")
        } catch (e: Exception) { // cast wide net here
            logMessage(TAG, "db onCreate Error: " + e.message)
        }
        createTrackedErrorTable(db)
        createImmichAssetTable(db)
    }

    /**
     * One row per phone asset the Immich upload has seen, keyed by its Immich device asset id: what
     * the server holds of it (asset id, checksum, quality), the Immich account the row belongs to,
     * and whether the next upload run must still check or upload it (is_pending).
     */
    private fun createImmichAssetTable(db: SQLiteDatabase) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS $IMMICH_ASSET_TABLE (device_asset_id TEXT PRIMARY KEY, immich_asset_table_id TEXT, immich_checksum TEXT, immich_asset_quality TEXT NOT NULL, immich_user_id TEXT, is_pending INTEGER NOT NULL);")
        } catch (e: Exception) { // cast wide net here
            logMessage(TAG, "db create $IMMICH_ASSET_TABLE Error: " + e.message)
        }
    }

    /**
     * One row per occurrence of a TrackedError, so counts and the latest time come from grouping.
     * Kept apart from the transfer records: resetPkTransferLog leaves it alone.
     */
    private fun createTrackedErrorTable(db: SQLiteDatabase) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS $TRACKED_ERROR_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, error_id INTEGER NOT NULL, timestamp INTEGER NOT NULL);")
        } catch (e: Exception) { // cast wide net here
            logMessage(TAG, "db create $TRACKED_ERROR_TABLE Error: " + e.message)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        logMessage(
            TAG, "Upgrading database from version " + oldVersion +
                " to " + newVersion + " and migrating data."
        )
        // Versions before 2 used the table transfer_record, so the new table is created and the
        // legacy rows are copied into it.
        if (oldVersion < 2) {
            onCreate(db)
            db.execSQL("INSERT INTO transfer_record_new(phone_path_or_google_id, file_size, last_modified) SELECT asset_name, created_date, (CASE WHEN album_name == 'Camera Roll' THEN NULL ELSE album_name END) FROM transfer_record")
        } else { // a table made by onCreate already has every column
            // A version 2 table lacks both later columns and a version 3 table lacks only
            // creation_timestamp. ALTER appends the columns at the end, so code must read columns
            // by name, not position.
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE transfer_record_new ADD COLUMN google_photos_creation_timestamp INTEGER")
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE transfer_record_new ADD COLUMN creation_timestamp INTEGER")
            }
        }
        // Version 5 added the error log. For versions before 2, onCreate above made it already,
        // and IF NOT EXISTS makes the second call harmless.
        if (oldVersion < 5) {
            createTrackedErrorTable(db)
        }
        // Version 6 added the Immich upload records, in the same way.
        if (oldVersion < 6) {
            createImmichAssetTable(db)
        }
    }

    fun resetPkTransferLog() {
        val db = writableDatabase
        try {
            db.execSQL("DROP TABLE IF EXISTS transfer_record")
            db.execSQL("DROP TABLE IF EXISTS transfer_record_new")
        } catch (e: SQLiteException) {
            logMessage("resetPkTransferLog", "SQLiteException Error: " + e.message)
            // If the drop fails, the table is not recreated.
            return
        } catch (e: Exception) {
            logMessage("resetPkTransferLog", "execSQL Error: " + e.message)
            return
        }
        try {
            db.execSQL("CREATE TABLE transfer_record_new (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_path_or_google_id TEXT, usb_path TEXT, creation_timestamp INTEGER, last_modified TEXT, file_size INTEGER, google_photos_creation_timestamp INTEGER);")
        } catch (e: SQLiteException) {
            logMessage("resetPkTransferLog", "SQLiteException dbCreateScript Error: " + e.message)
        } catch (e: Exception) { // cast wide net here
            logMessage("BackupDbHelper", "db Create Error: " + e.message)
        }
    }

    fun fetchInfoForUsbAsset(usbAsset: UsbAsset): Triple<Long?, Long?, Boolean> {
        fun deleteRowsAssociatedWithPartialCopies(matchIds: List<Long>) {
            val matchIdsString = TextUtils.join(", ", matchIds)
            val deleteScript =
                String.format("DELETE FROM transfer_record_new WHERE _id IN (%s);", matchIdsString)
            writableDatabase.execSQL(deleteScript)
        }

        val columns = arrayOf("_id", "file_size", "creation_timestamp")
        val selection = "usb_path = ?"
        val selectionArgs = arrayOf(usbAsset.relativeOrFullPath)
        val sortOrder = "_id DESC"
        val matchIds = ArrayList<Long>()
        val cursor = writableDatabase.query(
            "transfer_record_new", columns, selection, selectionArgs,
            null, null, sortOrder
        )
        var matchCreationTimestamp: Long? = null
        var matchId: Long? = null
        // Rows come newest first, so when several rows match, the values kept below come from the
        // oldest one.
        while (cursor?.moveToNext() == true) {
            val matchIdInstance = cursor.getLong(
                cursor.getColumnIndexOrThrow("_id")
            )
            val fileSizeInDatabase = cursor.getLongOrNull(
                cursor.getColumnIndexOrThrow("file_size")
            )
            // A row whose stored size differs from the file on USB counts as a partial copy and is
            // queued for deletion. A null stored size is never treated as a mismatch.
            if (fileSizeInDatabase != null && usbAsset.fileSize != fileSizeInDatabase) {
                matchIds.add(matchIdInstance)
            } else {
                val creationTimestampInDatabase = cursor.getLongOrNull(
                    cursor.getColumnIndexOrThrow("creation_timestamp")
                )
                // A row with a timestamp yields that timestamp for the caller. A row without one
                // yields its _id, which insertUsbAssetOrUpdatePhoneAssetInDatabase can then
                // update.
                if (creationTimestampInDatabase != null) {               // potential match
                    matchCreationTimestamp = creationTimestampInDatabase
                } else {
                    matchId = matchIdInstance
                }
            }
        }
        val fileSizeAnomalyResolved =
            matchIds.size == 0 && usbAsset.fileSize == 0L && (usbAsset.relativeOrFullPath.contains(
                "${File.separator}Google Photos${File.separator}"
            ))
        // && binds tighter than ||. True when every row for this path was a partial copy, e.g. 3
        // rows with 3 size mismatches, or in the zero-size Google Photos case. 3 rows with 2
        // mismatches gives false.
        val rowsExistButWeCanInsert: Boolean =
            cursor.count != 0 && matchIds.size == cursor.count || fileSizeAnomalyResolved
        // cursor.count is read before this point because a closed cursor can no longer be queried.
        cursor.close()
        // Runs only after the cursor is closed, so rows are not removed while they are being read.
        deleteRowsAssociatedWithPartialCopies(matchIds)
        return Triple(matchCreationTimestamp, matchId, rowsExistButWeCanInsert)
    }

    fun insertPhoneAssetIntoDatabase(phoneAsset: PhoneAsset, usbAsset: UsbAsset?) {
        val id = getPhoneAssetIdentifier(phoneAsset)
        val values = ContentValues().apply {
            put(
                "creation_timestamp",
                phoneAsset.creationTimestamp
            )
            put(
                "last_modified",
                phoneAsset.modificationTimestamp
            )
            put("phone_path_or_google_id", id)
            put(
                "usb_path",
                if (App.isManualBackup) null else usbAsset?.relativeOrFullPath
            )
            put("file_size", phoneAsset.fileSize)
            // Only Google Photos rows get this column, so
            // getHighestGooglePhotosTimestampInDatabase sees no other source.
            if (phoneAsset is GooglePhotosAsset) {
                put(
                    "google_photos_creation_timestamp",
                    phoneAsset.creationTimestamp
                ) // same value as creation_timestamp
            }
        }
        writableDatabase.insert("transfer_record_new", null, values)
    }

    fun insertUsbAssetOrUpdatePhoneAssetInDatabase(
        usbAsset: UsbAsset,
        rowIdToUpdate: Long?
    ) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(
                "creation_timestamp",
                usbAsset.creationTimestamp
            )
            put(
                "last_modified",
                usbAsset.modificationTimestamp
            )
            put("usb_path", usbAsset.relativeOrFullPath)
            put("file_size", usbAsset.fileSize)
        }
        // With no row id a new row is inserted. Otherwise the phone row found by
        // fetchInfoForUsbAsset is overwritten with the USB details.
        if (rowIdToUpdate == null) {
            db.insert("transfer_record_new", null, values)
        } else {
            db.update(
                "transfer_record_new", values,
                "_id = ?",
                arrayOf(rowIdToUpdate.toString())
            )
        }
    }

    fun assetIsAlreadyInDatabase(phoneAsset: PhoneAsset): Boolean {
        val db = writableDatabase
        val columns = arrayOf(
            "_id",
            "phone_path_or_google_id"
        )
        val id = getPhoneAssetIdentifier(phoneAsset)
        var selection = "phone_path_or_google_id"
        val selectionArgs: Array<String>?
        if (phoneAsset is GooglePhotosAsset || phoneAsset is GoogleDriveAsset) {
            selectionArgs = arrayOf(id)
            selection += " = ?"
        } else { // match on the end of the stored path
            // A leading % matches any stored path that ends with this one, so a stored full path
            // still matches a relative path.
            selection += " LIKE ?"
            selectionArgs = arrayOf("%$id")
        }
        val cursor = db.query(
            "transfer_record_new",
            columns, selection, selectionArgs, null, null, null
        )
        val isContained = cursor.count != 0
        cursor.close()
        return isContained
    }

    fun getHighestGooglePhotosTimestampInDatabase(): Long {
        val db = writableDatabase
        val select = "MAX(google_photos_creation_timestamp)"
        val columns = arrayOf(select)
        val cursor =
            db.query("transfer_record_new", columns, null, null, null, null, null)
        var highestGooglePhotosTimestamp = 0L
        if (cursor.moveToNext()) {
            val timestampIndex = cursor.getColumnIndexOrThrow(select)
            // MAX gives NULL when no row has a Google Photos timestamp, and that case becomes 0.
            highestGooglePhotosTimestamp = cursor.getLongOrNull(timestampIndex) ?: 0L
        }
        cursor.close()
        return highestGooglePhotosTimestamp
    }

    /**
     * Records one occurrence of the error, stamped now.
     */
    fun insertTrackedError(errorId: Int) {
        val values = ContentValues().apply {
            put("error_id", errorId)
            put("timestamp", System.currentTimeMillis())
        }
        writableDatabase.insert(TRACKED_ERROR_TABLE, null, values)
    }

    /**
     * Deletes the occurrences older than cutoffTimestamp, then returns one entry per error id
     * with its count and latest time, most recent first.
     */
    fun pruneAndFetchErrorOccurrences(cutoffTimestamp: Long): List<ErrorOccurrence> {
        val db = writableDatabase
        db.delete(TRACKED_ERROR_TABLE, "timestamp < ?", arrayOf(cutoffTimestamp.toString()))
        val occurrences = ArrayList<ErrorOccurrence>()
        db.rawQuery(
            "SELECT error_id, COUNT(*), MAX(timestamp) FROM $TRACKED_ERROR_TABLE " +
                    "GROUP BY error_id ORDER BY MAX(timestamp) DESC",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                occurrences.add(ErrorOccurrence(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2)))
            }
        }
        return occurrences
    }

    /** What the Immich upload records hold of one asset that still needs checking or uploading. */
    data class PendingImmichAsset(
        val immichDeviceAssetId: String,
        val immichAssetTableId: String?,
        val immichChecksum: String?
    )

    /**
     * Records every asset of the library scan that has no row yet as pending, then returns all
     * pending rows. Assets with a row keep it, so an asset already uploaded is not pending again.
     */
    fun fetchAllPendingImmichAssets(phoneAssets: List<PhoneAsset>): List<PendingImmichAsset> {
        val db = writableDatabase
        db.beginTransaction()
        try {
            phoneAssets.forEach { phoneAsset ->
                val values = ContentValues().apply {
                    put("device_asset_id", phoneAsset.immichDeviceAssetId)
                    put("immich_asset_quality", ImmichAssetQuality.NONE.name)
                    put("immich_user_id", prefs.immichUserId)
                    put("is_pending", 1)
                }
                db.insertWithOnConflict(IMMICH_ASSET_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        val pendingAssets = ArrayList<PendingImmichAsset>()
        db.query(
            IMMICH_ASSET_TABLE,
            arrayOf("device_asset_id", "immich_asset_table_id", "immich_checksum"),
            "is_pending = ?", arrayOf("1"), null, null, null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                pendingAssets.add(PendingImmichAsset(cursor.getString(0), cursor.getString(1), cursor.getString(2)))
            }
        }
        return pendingAssets
    }

    /** Marks the given assets as no longer needing an upload (local duplicates of another asset). */
    fun updatePendingRowsToNotPendingByDeviceAssetIds(deviceAssetIds: Collection<String>) {
        val db = writableDatabase
        // SQLite limits the number of bound values in one statement, so the ids go in chunks.
        deviceAssetIds.chunked(500).forEach { chunk ->
            val values = ContentValues().apply { put("is_pending", 0) }
            val placeholders = chunk.joinToString(", ") { "?" }
            db.update(IMMICH_ASSET_TABLE, values, "device_asset_id IN ($placeholders)", chunk.toTypedArray())
        }
    }

    /**
     * Stores what the server holds of each asset. An asset stays pending only while an upload can
     * still improve it: a low-quality copy while KeepSafe (which keeps originals) is on.
     */
    fun upsertPhoneAssetsExistingInImmich(phoneAssets: List<PhoneAsset>) {
        val isKeepSafeEnabled = prefs.isKeepSafeEnabled
        val db = writableDatabase
        db.beginTransaction()
        try {
            phoneAssets.forEach { phoneAsset ->
                val quality = phoneAsset.immichAssetQuality
                val isPending = quality == ImmichAssetQuality.NONE ||
                        (quality == ImmichAssetQuality.LOW_QUALITY && isKeepSafeEnabled)
                val values = ContentValues().apply {
                    put("device_asset_id", phoneAsset.immichDeviceAssetId)
                    put("immich_asset_table_id", phoneAsset.immichAssetTableId)
                    put("immich_checksum", phoneAsset.immichChecksum)
                    put("immich_asset_quality", quality.name)
                    put("immich_user_id", prefs.immichUserId)
                    put("is_pending", if (isPending) 1 else 0)
                }
                db.insertWithOnConflict(IMMICH_ASSET_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Makes every recorded asset pending again, so the next run checks each one against the server
     * (as when KeepSafe starts and low-quality copies are to be replaced by originals).
     */
    fun updateAllRowsToResetImmichUploadStatus() {
        val values = ContentValues().apply { put("is_pending", 1) }
        writableDatabase.update(IMMICH_ASSET_TABLE, values, null, null)
    }

    /**
     * Forgets what the records say about the server for rows of another Immich account than
     * [immichUserId] (another user signed in on this phone, or the account was made anew): they
     * become pending and belong to [immichUserId]. Returns how many rows were reset.
     */
    fun resetImmichUploadRecordsOfOtherAccounts(immichUserId: String): Int {
        val values = ContentValues().apply {
            putNull("immich_asset_table_id")
            putNull("immich_checksum")
            put("immich_asset_quality", ImmichAssetQuality.NONE.name)
            put("immich_user_id", immichUserId)
            put("is_pending", 1)
        }
        return writableDatabase.update(
            IMMICH_ASSET_TABLE, values,
            "immich_user_id IS NULL OR immich_user_id != ?", arrayOf(immichUserId)
        )
    }

    private fun getPhoneAssetIdentifier(phoneAsset: PhoneAsset): String {
        return when (phoneAsset) {
            is GooglePhotosAsset -> phoneAsset.googlePhotosId
            is GoogleDriveAsset -> phoneAsset.googleDriveId
            else -> phoneAsset.relativeOrFullPath
        }
    }

    companion object {
        private const val DATABASE_VERSION = 6
        private const val DATABASE_NAME = "picturekeeper.db"
        private const val TRACKED_ERROR_TABLE = "tracked_error"
        private const val IMMICH_ASSET_TABLE = "immich_asset"

        @Volatile
        private var _instance: BackupDbHelper? = null

        /**
         * The one helper of the process, built from App.appContext on first use, so every caller
         * shares one connection to picturekeeper.db.
         */
        val instance: BackupDbHelper
            get() = _instance ?: synchronized(this) {
                _instance ?: BackupDbHelper(App.appContext).also { _instance = it }
            }

        /**
         * Null while the helper can't be built, as before App.onCreate has set the context; the
         * error log uses it so that logging an error never throws.
         */
        val instanceOrNull: BackupDbHelper?
            get() = try {
                instance
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
    }
}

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
import com.seltemex.picturekeeperlibrary.utils.getTAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.File
import java.util.ArrayList

class BackupDbHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL("CREATE TABLE transfer_record_new (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_path_or_google_id TEXT, usb_path TEXT, creation_timestamp INTEGER, last_modified TEXT, file_size INTEGER, google_photos_creation_timestamp INTEGER);")
        } catch (e: Exception) { // cast wide net here
            logMessage(getTAG(this), "db onCreate Error: " + e.message)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        logMessage(
            getTAG(this), "Upgrading database from version " + oldVersion +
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

    private fun getPhoneAssetIdentifier(phoneAsset: PhoneAsset): String {
        return when (phoneAsset) {
            is GooglePhotosAsset -> phoneAsset.googlePhotosId
            is GoogleDriveAsset -> phoneAsset.googleDriveId
            else -> phoneAsset.relativeOrFullPath
        }
    }

    companion object {
        private const val DATABASE_VERSION = 4
        private const val DATABASE_NAME = "picturekeeper.db"
    }
}

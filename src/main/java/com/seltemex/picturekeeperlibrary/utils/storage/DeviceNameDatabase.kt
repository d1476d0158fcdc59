/*
 * Room database at schema version 1 that holds only the Device table and exposes its DAO, with
 * schema export turned off.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [Device::class],
    exportSchema = false,
    version = 1,
)
abstract class DeviceNameDatabase : RoomDatabase() {
    abstract val deviceNameDao: DeviceNameDao
}

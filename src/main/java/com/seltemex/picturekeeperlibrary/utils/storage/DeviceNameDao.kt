package com.seltemex.picturekeeperlibrary.utils.storage

import android.content.Context

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Room

/**
 * Looks up the marketing name of a phone (e.g. "Galaxy S21") from its build properties, in the
 * device list shipped as assets/database/Device.db. Room does not allow queries on the main
 * thread, so callers run these off it.
 */
@Dao
interface DeviceNameDao {
    /**
     * device and model are Build.DEVICE and Build.MODEL; null when the list has no such phone.
     */
    @Query("SELECT * FROM android_device_info WHERE ro_product_device = :device AND ro_product_model = :model LIMIT 1")
    fun findDevice(device: String, model: String): Device?
}

fun getDeviceNameDatabase(context: Context): DeviceNameDatabase {
    // The lock ensures that concurrent first calls build only one database.
    synchronized(DeviceNameDatabase::class.java) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(
                context.applicationContext, DeviceNameDatabase::class.java,
                "Device"
            )
                .createFromAsset("database/Device.db")
                .fallbackToDestructiveMigration()
                .build()
        }
        return INSTANCE!!
    }
}

private var INSTANCE: DeviceNameDatabase? = null

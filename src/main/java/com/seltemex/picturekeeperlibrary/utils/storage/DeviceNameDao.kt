package com.seltemex.picturekeeperlibrary.utils.storage

import android.content.Context

import androidx.room.Room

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

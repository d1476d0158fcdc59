/*
 * Room entity for the android_device_info table, keyed by id. marketingName has no explicit column
 * name, so its field name is used.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity("android_device_info")
data class Device(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "ro_product_brand") val retailBranding: String?,
    val marketingName: String?,
    @ColumnInfo(name = "ro_product_device") val device: String,
    @ColumnInfo(name = "ro_product_model") val model: String
)

/*
 * One device's pending upload count, mapped by Moshi from snake_case JSON keys.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import com.squareup.moshi.Json

data class TransferBriefUploadDevice(@Json(name = "upload_device") val uploadDevice:String,
                                     @Json(name = "pending_count") val pendingCount:Int)

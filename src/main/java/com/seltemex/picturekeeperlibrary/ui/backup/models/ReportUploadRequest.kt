/*
 * Request body for a report upload: the secondary constructor packs a transfer's id, status, and
 * photo, video and contact lists into the data map, keeping the default action and platform.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class ReportUploadRequest(
    val data: HashMap<String, Any>,
    val action: String = "reportUpload",
    val platform: String = "Android",
    val token: String,
) {
    constructor(transfer_id : Int, status: String, photos: ArrayList<String>, videos: ArrayList<String>, contacts: ArrayList<String>, token : String) : this(
        data = hashMapOf("transfer_id" to transfer_id, "status" to status, "photos" to photos, "videos" to videos, "contacts" to contacts),
        token = token
    )
}

/*
 * Request body for the startUpload action, carrying device details and item totals in a
 * string-keyed map.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class StartUploadRequest(val data: HashMap<String,Any>,
                              val action:String = "startUpload",val platform:String = "Android",
                              val token:String) {
    /**
     * Builds the data map from flat device fields, nests the photo, video and contact counts under
     * total_count, and passes the literal action and platform values.
     */
    constructor(device_id:String, device_name:String, device_os:String, device_os_version:String,
                device_maker:String, device_model:String, app_version:String,
                photoCount:Int, videoCount:Int, contactCount:Int,
                token:String): this(
            hashMapOf("device_id" to device_id, "device_name" to  device_name, "device_os" to device_os, "device_os_version" to device_os_version,
                "device_maker" to device_maker, "device_model" to device_model, "app_version" to app_version,
                "total_count" to hashMapOf("photos" to photoCount, "videos" to videoCount,"contacts" to contactCount)),
            "startUpload","Android",token
    )


}

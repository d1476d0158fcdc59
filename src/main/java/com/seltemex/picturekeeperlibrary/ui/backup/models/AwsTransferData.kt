package com.seltemex.picturekeeperlibrary.ui.backup.models

// Record of an upload transfer
data class AwsTransferData(
    val id: Int,
    val total_count: AwsTotalCount,
    val upload_count: AwsUploadCount,
    val upload_device: AwsUploadDevice,
    val upload_status: String?,
)

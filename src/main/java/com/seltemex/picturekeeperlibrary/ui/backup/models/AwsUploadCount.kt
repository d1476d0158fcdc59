package com.seltemex.picturekeeperlibrary.ui.backup.models

// Number of media uploaded for a transfer
data class AwsUploadCount(
    val photos: Int,
    val videos: Int,
    val contacts: Int,
)

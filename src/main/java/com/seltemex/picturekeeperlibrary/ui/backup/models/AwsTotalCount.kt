package com.seltemex.picturekeeperlibrary.ui.backup.models

// Total count of media for a transfer
data class AwsTotalCount(
    val photos: Int,
    val videos: Int,
    val contacts: Int,
)

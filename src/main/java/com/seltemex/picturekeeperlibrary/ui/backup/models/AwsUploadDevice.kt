package com.seltemex.picturekeeperlibrary.ui.backup.models

// Device meta data of an upload
data class AwsUploadDevice(
    val id: String,
    val name: String,
    val os: String,
    val os_version: String,
    val maker: String,
    val model: String
)

/*
 * Declares a notification channel ID and a job ID as compile-time constants, and JvmName fixes the
 * Java class name that holds them.
 */
@file:JvmName("ImmichBackgroundUploadServiceKt")

package com.seltemex.picturekeeperlibrary.ui.immich

const val IMMICH_UPLOAD_NOTIFICATION_CHANNEL_ID = "immichBackgroundUploadService"
const val IMMICH_UPLOAD_JOB_ID = 101

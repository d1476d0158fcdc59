package com.seltemex.picturekeeperlibrary.drive

import android.os.Environment

/**
 * The mount state of the drive's storage volume. [stringValue] is the string StorageVolume.getState()
 * reports (the Environment.MEDIA_* values), which is how a volume's state is mapped to an entry.
 * [isDriveInserted] tells whether a volume in that state is physically present: a removed one, or
 * one whose state is unknown, is not counted among the inserted volumes.
 */
enum class StorageMediaState(val stringValue: String, val isDriveInserted: Boolean) {
    UNKNOWN(Environment.MEDIA_UNKNOWN, false),
    CHECKING(Environment.MEDIA_CHECKING, true),
    UNMOUNTED(Environment.MEDIA_UNMOUNTED, true),
    NOFS(Environment.MEDIA_NOFS, true),
    UNMOUNTABLE(Environment.MEDIA_UNMOUNTABLE, true),
    MOUNTED_READ_ONLY(Environment.MEDIA_MOUNTED_READ_ONLY, true),
    SHARED(Environment.MEDIA_SHARED, true),
    MOUNTED(Environment.MEDIA_MOUNTED, true),
    EJECTING(Environment.MEDIA_EJECTING, true),
    REMOVED(Environment.MEDIA_REMOVED, false),
    BAD_REMOVAL(Environment.MEDIA_BAD_REMOVAL, false)
}

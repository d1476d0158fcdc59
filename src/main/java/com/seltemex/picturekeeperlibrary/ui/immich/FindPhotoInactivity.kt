package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.ui.prefs

/**
 * Photo Search Tools uploads serve Find a Photo, so while KeepSafe is off they run in the
 * background only for this long (90 minutes) after the user last opened Find a Photo.
 */
const val FIND_PHOTO_INACTIVITY_TIMEOUT_MS = 5_400_000L

/**
 * True when KeepSafe is off and the user's last visit to Find a Photo is older than
 * FIND_PHOTO_INACTIVITY_TIMEOUT_MS. A user who has never opened it (timestamp 0) has not become
 * inactive, so the uploads that turning on Photo Search Tools starts are not stopped.
 */
fun shouldCancelBackgroundUploadsDueToFindPhotoInactivity(): Boolean {
    val lastVisitedFindPhotoTimestamp = prefs.lastVisitedFindPhotoTimestamp
    return !prefs.isKeepSafeEnabled &&
        lastVisitedFindPhotoTimestamp != 0L &&
        System.currentTimeMillis() - lastVisitedFindPhotoTimestamp > FIND_PHOTO_INACTIVITY_TIMEOUT_MS
}

/**
 * True when the upload queue was left paused by an inactivity stop: the background upload service
 * pauses and clears the queue without changing the upload state, so a paused queue whose state
 * shows neither a user pause nor a network pause was stopped for inactivity.
 */
fun isFindPhotoPausedDueToInactivity(): Boolean {
    val manager = ImmichManager.instance
    return !prefs.isKeepSafeEnabled &&
        manager.immichQueue.isPaused.get() &&
        manager.latestUploadState != ImmichUploadState.PAUSED_BY_USER &&
        manager.latestUploadState != ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
}

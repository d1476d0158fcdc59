package com.seltemex.picturekeeperlibrary.ui.photoTools

import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.MILLIS_PER_DAY
import com.seltemex.picturekeeperlibrary.utils.PHOTO_TOOL_API_DAILY_QUOTA
import com.seltemex.picturekeeperlibrary.utils.isAppInDebugMode

/**
 * Counts one call to the AI photo tools service against the user's daily quota and tells whether
 * it is one too many. The counter is raised on every call, refused ones included, before the
 * check: calls 1 to PHOTO_TOOL_API_DAILY_QUOTA (50) pass, and the 51st makes the count 51 and is
 * refused. The count starts over once more than a day has passed since it last did
 * (fetchFormattedPhotoToolResetTime tells how long that is). It is the counter the greeting
 * card's smart text uses, and debug builds have no limit, as there.
 */
fun userHasExceededPhotoToolQuota(): Boolean {
    if (System.currentTimeMillis() - prefs.photoToolApiCallResetTimestamp > MILLIS_PER_DAY) {
        prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis()
        prefs.numberOfPhotoToolApiCallsToday = 0
    }

    prefs.numberOfPhotoToolApiCallsToday += 1
    return prefs.numberOfPhotoToolApiCallsToday > PHOTO_TOOL_API_DAILY_QUOTA && !isAppInDebugMode()
}

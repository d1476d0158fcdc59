package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper

/**
 * Called after each successful login. The upload records say which assets are already on the
 * server, which holds only for the Immich account they were made with. Records of another account
 * (another PKC user signed in on this phone, or the account was created anew) are reset to
 * pending and taken over by this one, so the next run checks them against this account's server
 * list instead of skipping them.
 */
internal fun recordUserIdMappingAndMaybeResetImmichUploadRecords(pkcUserId: Int, immichUserId: String) {
    val resetCount = BackupDbHelper.instance.resetImmichUploadRecordsOfOtherAccounts(immichUserId)
    if (resetCount > 0) {
        logMessage("Reset $resetCount Immich upload records made with another Immich account, now that pkcUserId: $pkcUserId logged in as immichUserId: $immichUserId")
    }
}

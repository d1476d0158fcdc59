/*
 * Starts a backup of the designed card through the backup copier, tagging the shared backup state
 * as a photo-tool backup first.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity

fun CardDesignerFragment.saveCardToDrive() {
    // Set before the copier is created, so the shared singleton already holds this type when the
    // backup starts.
    BackupData.instance.backupType = BackupData.BackupType.PHOTO_TOOL
    BackupCopier.newInstance(this, requireActivity() as MainActivity, this).startBackup()
}

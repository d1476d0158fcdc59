/*
 * Forwards the sheet's photos-permission action to its permission request.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

internal fun BackupOptionsBottomSheet.requestPhotosPermissionAction() {
    requestPhotosPermission()
}

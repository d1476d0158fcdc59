/*
 * Saving what an AI photo tool made: the result goes on the drive beside the photo it was made
 * from, through the backup copier, as the photo editor's copy does.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.utils.getBitmapFromUri
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Queues [bitmap] as the only file of a fresh PHOTO_TOOL backup and starts the copier, which
 * reports to this screen. The file is a JPEG named "<timestamp>-<toolName>.jpg" in the folder of
 * [originalSwipeableAsset] on the drive: for "Backups/Pixel 7/Camera/IMG_1.jpg" and "magic_erase",
 * "Backups/Pixel 7/Camera/<timestamp>-magic_erase.jpg". The JPEG is written off the main thread;
 * the copier starts on it, as it must.
 */
internal suspend fun <T> T.savePhotoToolResultToDrive(
    bitmap: Bitmap,
    originalSwipeableAsset: SwipeableAsset,
    toolName: String
) where T : BaseFragment, T : BackupCopierInterface {
    val activity = activity as? BaseActivity ?: return
    val fileName = "${getFormattedStringForFilename(System.currentTimeMillis())}-$toolName.jpg"
    val originalPath = originalSwipeableAsset.relativePath
    val newFilePath = if ('/' in originalPath) originalPath.replaceAfterLast("/", fileName) else fileName
    val folderName = newFilePath.substringBeforeLast("/", "").substringAfterLast("/")

    val file = File(activity.externalCacheDir ?: activity.cacheDir, "photo-tool-result.jpg")
    withContext(Dispatchers.IO) {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    withContext(Dispatchers.Main) {
        // Clears any earlier backup data, so the copier only handles this one file.
        BackupData.instance.resetBackupData(true)
        BackupData.instance.addAssetToBackupFromFile(file, newFilePath, fileName, folderName)
        BackupData.instance.backupType = BackupData.BackupType.PHOTO_TOOL
        BackupCopier.newInstance(this@savePhotoToolResultToDrive, activity, this@savePhotoToolResultToDrive).startBackup()
    }
}

/**
 * Tells the user the result was saved, as the photo editor does: for a manual backup, that the rest
 * happens on the computer (the back stack is cleared once that is read); otherwise with a short
 * message, and the drive files tab opens on the drive's "Backups" folder, where the copy now is.
 */
internal fun BaseFragment.showPhotoToolResultSaved() {
    dismissProgressView()
    val mainActivity = activity as? MainActivity ?: return

    if (App.isManualBackup) {
        showAlertDialog {
            setTitle("Success")
            setMessage(getString(R.string.photo_tools_result_prepared))
            positiveButton("OK")
            setOnDismissListener {
                (activity as? MainActivity)?.popAllBackStack()
            }
        }
    } else {
        Toast.makeText(mainActivity, R.string.photo_tools_result_saved, Toast.LENGTH_SHORT).show()
        mainActivity.setBottomNavigationViewIndex(2)
        // This screen leaves with the tab switch, so the activity's own view model is used.
        mainActivity.mainViewModel.replaceCurrentFragment(
            DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.PHOTOS, "Backups")
        )
    }
}

/** The copy of the result to the drive stopped or failed: the user is told why. */
internal fun BaseFragment.showPhotoToolResultNotSaved(wasCancelled: Boolean) {
    dismissProgressView()
    val context = activity ?: return
    if (wasCancelled) {
        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage(getString(R.string.photo_tools_result_save_failed))
            positiveButton(getString(R.string.common_ok))
        }
        return
    }
    // The status BackupData recorded for the failed run picks the message.
    val errorString = when (BackupData.instance.backupStatus) {
        BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
        BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
        BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
        else -> "Something went wrong"
    }
    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show()
}

/**
 * Decodes the photo of [asset] upright, off the main thread. On failure the user is told, [goBack]
 * runs and null is returned.
 */
internal suspend fun BaseFragment.fetchPhotoToolOriginalOrGoBack(asset: SwipeableAsset, toolName: String, goBack: () -> Unit): Bitmap? =
    try {
        withContext(Dispatchers.IO) { getBitmapFromUri(Uri.parse(asset.uriString)) }
    } catch (t: Throwable) {
        logMessage("Error fetching original bitmap for $toolName: ${t.stackTraceToString()}")
        withContext(Dispatchers.Main) {
            if (isAdded) {
                Toast.makeText(requireActivity(), "Something went wrong fetching the original image", Toast.LENGTH_LONG).show()
                goBack()
            }
        }
        null
    }

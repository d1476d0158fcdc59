/*
 * Offers two camera actions, a document scanner and a single photo snap, and each one first
 * requests runtime permissions. When every requested permission is granted, the scanner request
 * pushes a scanner screen, while the snap request inserts an empty JPEG row into MediaStore and
 * launches the system camera with that row as its output. The activity result then either deletes
 * the row on cancel, or adds it to BackupData and starts a BackupCopier whose callbacks land back
 * in this fragment. snapPhotoContentUri carries the target row from the permission callback to the
 * activity result, so the two callbacks must run in that order.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentCameraOptionsBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui.CameraScanFragment
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.navigateToAppSettingsScreen
import com.seltemex.picturekeeperlibrary.utils.setMargins
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SCAN_PHOTO
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SNAP_PHOTO

/**
 * Serves as both the copier's delegate and its BackupCopierInterface, so all backup progress and
 * outcome callbacks arrive here.
 */
class CameraOptionsFragment : BaseFragment(), BackupCopierInterface {
    private var _binding: FragmentCameraOptionsBinding? = null

    /**
     * Reading binding before onCreateView assigns _binding throws a NullPointerException.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * This is set when the snap permissions are granted and read again in onActivityResult; every
     * cancel or no-camera path deletes the row and sets it back to null.
     */
    private var snapPhotoContentUri: Uri? = null

    override var isBottomNavigationViewVisible = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraOptionsBinding.inflate(inflater, container, false)

        // On ChromeOS only the snap card is shown, and its margins are reset to zero.
        if (isChromeOS()) {
            binding.cardViewPhotoScanner.visibility = View.GONE
            binding.cardViewSnapPhoto.setMargins(0,0,0,0)
        }


        binding.cardViewPhotoScanner.setOnClickListener {
            var permissions: Array<String>
            // From API 33, image reads need READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE, so
            // the array differs by SDK level while CAMERA always stays at index 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            }
            else {
                permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }

            // The outcome arrives in onRequestPermissionsResult, where this code selects the
            // scanner branch.
            requestPermissions(permissions, REQUEST_CODE_SCAN_PHOTO)
        }

        binding.cardViewSnapPhoto.setOnClickListener {
            logAnalyticsEvent("camera_clicked")

            // From API 30, WRITE_EXTERNAL_STORAGE no longer grants writes, and the camera writes
            // into a MediaStore URI, so CAMERA alone is requested.
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.CAMERA
                )
            }
            else {
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

            requestPermissions(permissions, REQUEST_CODE_SNAP_PHOTO)
        }

        // shortDriveName fills the placeholder in whichever string the manual or normal backup
        // mode selects.
        binding.textViewSnapPhotoInstructions.text = getString(
            if (App.isManualBackup) {
                R.string.snap_photo_to_drive_manual_instructions
            }
            else {
                R.string.snap_photo_to_drive_normal_instructions
            },
            shortDriveName
        )

        // The callback is tied to the view lifecycle. Instead of popping the fragment, back
        // switches the bottom navigation to index 0.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
            }
        })

        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Android delivers empty arrays when the permission dialog is interrupted, and that case
        // is ignored without any message.
        if (grantResults.isEmpty() || permissions.isEmpty()) {
            return
        }

        // Granting only part of the set counts as a denial. For example, CAMERA granted with
        // READ_MEDIA_IMAGES denied goes to the else branch.
        val permsAllGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        if (permsAllGranted) {
            // REQUEST_CODE_SNAP_PHOTO and REQUEST_CODE_SCAN_PHOTO are used both as permission request
            // codes and, for the snap, as the activity result code. Any other code reaching here throws.
            when(requestCode) {
                // snap photo
                REQUEST_CODE_SNAP_PHOTO -> {
                    // Only the MIME type is set, so MediaStore creates an empty image row whose
                    // URI the camera will fill.
                    val values = ContentValues(1)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    snapPhotoContentUri =
                        activity?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    val snapPhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                    // Ensure that there's a camera activity to handle the intent
                    if (snapPhotoIntent.resolveActivity(requireActivity().packageManager) != null) {
                        // BackupData is reset only after a camera activity is confirmed to exist,
                        // and the reset passes true.
                        BackupData.instance.resetBackupData(true)
                        snapPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, snapPhotoContentUri)
                        // These flags let the external camera app write into the URI that this app
                        // created.
                        snapPhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivityForResult(snapPhotoIntent, REQUEST_CODE_SNAP_PHOTO)
                    } else {
                        // When no camera app exists, the empty row is removed so that no blank
                        // image is left behind.
                        snapPhotoContentUri?.let { activity?.contentResolver?.delete(it, null, null) }
                        snapPhotoContentUri = null
                    }
                }
                // document scan
                REQUEST_CODE_SCAN_PHOTO -> {
                    // The scanner path needs no activity result and only pushes CameraScanFragment
                    // through the shared view model.
                    mainViewModel.addFragment(CameraScanFragment())
                }
                else -> {
                    throw RuntimeException("Invalid requestCode")
                }
            }
        } else {
            // Once CAMERA is denied and no rationale may be shown, the dialog can no longer
            // reappear, so the user is sent to the app's settings screen instead.
            if (permissions[0] == Manifest.permission.CAMERA && !shouldShowRequestPermissionRationale(permissions[0])) {
                showAlertDialog {
                    this
                        .setTitle("Permissions required")
                        .setMessage("In order to continue, this app needs permission to use your device's camera and access your storage. You'll need to enable these permissions manually. Press CONTINUE below to go to the app's Settings screen.")
                        .setPositiveButton("Continue") { _, _ ->
                            navigateToAppSettingsScreen(requireActivity())
                        }
                        .setNegativeButton("Cancel", null)
                }
            }
        }
    }

    /**
     * This handles only REQUEST_CODE_SNAP_PHOTO and ignores every other code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SNAP_PHOTO) {
            // A cancelled capture leaves an empty MediaStore row behind, so that row is deleted
            // and the backup data is reset before returning.
            if (resultCode != Activity.RESULT_OK) {
                snapPhotoContentUri?.let { activity?.contentResolver?.delete(it, null, null) }
                snapPhotoContentUri = null
                BackupData.instance.resetBackupData()
                return
            }
            // When the activity is detached or the URI is null, nothing is added and no backup
            // starts.
            if (activity != null && snapPhotoContentUri != null) {
                BackupData
                    .instance
                    .addAssetToBackupFromUri(
                        activity = requireActivity(),
                        uri = snapPhotoContentUri!!,
                        isFromCamera = true
                    )
                // When adding the URI produced no asset to copy, the method returns silently
                // without showing progress or a message.
                if (BackupData.instance.assetsToCopy.get() == 0) {
                    return
                } else {
                    // The backup type is set before the copier is created and started.
                    BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
                    BackupCopier.newInstance(
                        delegate = this,
                        context = requireActivity() as BaseActivity,
                        backupCopierInterface = this
                    ).startBackup()
                }
            }
        }
    }

    /**
     * Per-asset progress is not shown; the progress view is driven only by the start and finish
     * callbacks.
     */
    override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {

    }

    /**
     * The label depends on the mode, reading "Preparing file..." for a manual backup and "Backing
     * up..." otherwise.
     */
    override suspend fun backupCopierDidStartCopyAsset(phoneAsset: PhoneAsset) {
        showProgressView(
            if (App.isManualBackup) {
                "Preparing file..."
            }
            else {
                "Backing up..."
            })
    }

    override suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {

    }

    /**
     * On success the progress view is dismissed, a toast is shown, and the app navigates according
     * to the backup mode.
     */
    override fun backupCopierComplete() {
        dismissProgressView()

        Toast.makeText(
            requireActivity(),
            if (App.isManualBackup) {
                "The photo was successfully prepared for manual backup!"
            }
            else {
                "The photo was successfully copied to your drive!"
            },
            Toast.LENGTH_SHORT
        ).show()

        var accumulatedPath: String? = null

        // Splitting builds the cumulative prefixes of the path. For example, deviceName "Tab"
        // gives "Backups", "Backups/Tab" and "Backups/Tab/Camera".
        val paths: List<String> = ("Backups/" + App.deviceName + "/Camera")
            .split("/")
            .map { name ->
                accumulatedPath = if (accumulatedPath == null) {
                    name
                } else {
                    "$accumulatedPath/$name"
                }
                return@map accumulatedPath!!
            }

        // A manual backup selects tab 1. Otherwise tab 2 is selected and a photo-mode drive
        // browser opens at the "Backups" folder.
        if (App.isManualBackup){
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(1)
        }
        else {
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
            // currentDir!! throws when no asset is found at "Backups".
            val currentDir = UsbAsset.getAssetAtRelativePath("Backups", true, true)
            mainViewModel.replaceCurrentFragment(
                DriveFileFlatFragment.newInstance(
                    DriveFileFlatViewMode.PHOTOS,
                    currentDir!!.relativeOrFullPath
                )
            )
        }
    }

    /**
     * A cancelled copy closes the progress view and reports it as a copy failure in a dialog.
     */
    override fun backupCopierCancelled() {
        dismissProgressView()

        showAlertDialog {
            this
                .setTitle(getString(R.string.common_error))
                .setMessage("Failed to copy photo to drive")
            this.positiveButton(getString(R.string.common_ok))
            this.negativeButton()
        }
    }

    /**
     * The toast text comes from the backup status, and any status not listed falls back to
     * "Something went wrong".
     */
    override fun backupCopierFailed() {
        dismissProgressView()
        Toast.makeText(
            requireActivity(),
            when (BackupData.instance.backupStatus) {
                BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> {
                    "Your drive is full"
                }

                BackupData.BackupStatus.FAILURE_LOW_BATTERY -> {
                    "Not enough battery to continue"
                }

                BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> {
                    "Drive disconnected"
                }

                else -> {
                    "Something went wrong"
                }
            },
            Toast.LENGTH_SHORT
        ).show()
    }
}

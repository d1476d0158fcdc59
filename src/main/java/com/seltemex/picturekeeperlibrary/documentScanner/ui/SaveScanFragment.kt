/*
 * Shows the scanned, cropped image and lets the user rotate it, open photo tools from a bottom
 * sheet, or save it to the backup drive. ScanTools is shared state here: it supplies the cropped
 * file on entry, rotation rewrites that file, the photo tools read it, and saving reads both the
 * original and the image type. Saving writes and compresses the image on the IO dispatcher, then
 * registers one file with the BackupData singleton and starts a BackupCopier. That copier reports
 * the outcome through the BackupCopierInterface callbacks, and on success the fragment switches
 * tabs or opens the backups folder, depending on App.isManualBackup.
 */
package com.seltemex.picturekeeperlibrary.documentScanner.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSaveScanBinding
import com.seltemex.picturekeeperlibrary.databinding.PhotoToolsBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.documentScanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.documentScanner.utils.ScannerResults
import com.seltemex.picturekeeperlibrary.documentScanner.utils.rotateBitmap
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.ImageZoomState
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.size
import id.zelory.compressor.extension
import id.zelory.compressor.saveBitmap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveScanFragment : BaseFragment(), BackupCopierInterface {
    /**
     * Holds the view binding only between onCreateView and onDestroyView; code that can run after
     * the view is gone reads this field with safe calls instead of the binding getter.
     */
    private var _binding: FragmentSaveScanBinding? = null
    override var isStatusBarColorLight = false
    override var statusBarColor = R.color.black
    override var navigationBarColor = R.color.pk_off_white
    override var isNavigationBarColorLight = true
    /**
     * Created in initializePhotoToolsBottomSheet during onCreateView, so the photo-tools button
     * and the tool handlers can rely on it being initialised.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * The in-memory image being shown; each rotation replaces it, and save compresses whichever
     * bitmap is current when the button is tapped.
     */
    private lateinit var croppedImage: Bitmap

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSaveScanBinding.inflate(inflater, container, false)
        // Requires ScanTools.croppedImageFile to be set before this fragment's view is created;
        // the !! throws otherwise.
        croppedImage = BitmapFactory.decodeFile(ScanTools.croppedImageFile!!.absolutePath)
        with(binding) {
            imagePreview.setImageBitmap(croppedImage)
            initializePhotoToolsBottomSheet()
            buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }
            buttonSave.setOnClickListener {
                // saveScanResult suspends, so it runs in the fragment's lifecycle scope; each tap
                // launches a separate save with its own timestamped file.
                lifecycleScope.launch {
                    saveScanResult(croppedImage)
                }
            }
            buttonPhotoTools.setOnClickListener { bottomSheetDialog.show() }
            buttonRotate.setOnClickListener { rotateImage() }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Writes the bitmap at full quality, compresses both the original and the cropped file with
     * the same constraints, then on the main thread queues the compressed cropped file as a
     * single-file backup and starts copying; the result arrives later through the copier callbacks
     * below.
     */
    private suspend fun saveScanResult(croppedImage: Bitmap) {
        logMessage(TAG, "Compress started at ${System.currentTimeMillis()}")
        // The wording depends on the mode: manual backup only prepares the file, otherwise the
        // file is copied to the drive.
        showProgressView(if (App.isManualBackup) "Preparing file..." else "Backing up...")
        withContext(Dispatchers.IO) {
            // The millisecond timestamp gives each save a new file name, and the extension follows
            // ScanTools.imageType so it matches the format written below.
            val croppedFile = File(
                requireActivity().filesDir, "cropped_${System.currentTimeMillis()}." +
                        ScanTools.imageType.extension()
            )
            saveBitmap(
                croppedImage,
                croppedFile,
                ScanTools.imageType,
                100
            )

            // The compressed original replaces the file reference held in ScanTools, so anything
            // reading it afterwards sees the compressed copy. With Compressor, size(500_000)
            // lowers quality step by step until the file is at most 500,000 bytes or its iteration
            // limit is hit.
            ScanTools.originalImageFile =
                Compressor.compress(requireActivity(), ScanTools.originalImageFile!!) {
                    quality(100)
                    size(500_000)
                    format(ScanTools.imageType)
                }
            val compressedCroppedFile = Compressor.compress(requireActivity(), croppedFile) {
                quality(100)
                size(500_000)
                format(ScanTools.imageType)
            }
            // Pairs the two compressed files; only the cropped one is sent to the backup below.
            val scannerResults =
                ScannerResults(ScanTools.originalImageFile, compressedCroppedFile)
            withContext(Dispatchers.Main) {
                logMessage(TAG, "Compress finished: ${System.currentTimeMillis()}")
                // BackupData is a process-wide singleton, so it is reset before this scan is added
                // and the backup type is set.
                BackupData.instance.resetBackupData(true)
                // Read once because each access builds a fresh timestamped name. Reading it twice
                // could give the destination path and the file name different stamps. For example,
                // "Backups/Tab/Scanned Photos/X-camera.jpg" gives the name "X-camera.jpg".
                val fullFileName = relativePathForFile
                BackupData.instance.addAssetToBackupFromFile(
                    scannerResults.croppedImageFile!!,
                    fullFileName,
                    fullFileName.substringAfterLast("/"),
                    "Scanned Photos"
                )
                BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
                // This fragment is passed both as the host and as the BackupCopierInterface
                // listener that receives completion, cancellation and failure.
                val backupCopier = BackupCopier.newInstance(
                    this@SaveScanFragment,
                    requireActivity() as MainActivity,
                    this@SaveScanFragment
                )

                backupCopier.startBackup()
            }
        }
    }

    private fun rotateImage() {
        logMessage(TAG, "rotate() started at: ${System.currentTimeMillis()}")
        showProgressView()
        // Rotation and re-encoding run off the main thread; the progress view stays up until the
        // new bitmap is shown.
        lifecycleScope.launch(Dispatchers.IO) {
            // Each tap turns the current bitmap a further 90 degrees, so four taps bring it back
            // to its starting orientation.
            croppedImage = croppedImage.rotateBitmap(90)
            // Rewriting the shared cropped file keeps the photo tools, which read
            // ScanTools.croppedImageFile, in step with what is on screen.
            ScanTools.croppedImageFile = ScanTools.createCroppedImageFile(
                requireActivity() as MainActivity,
                croppedImage
            )
            withContext(Dispatchers.Main) {
                dismissProgressView()
                // The view may have been destroyed while the IO work ran, hence the safe calls
                // rather than the binding getter.
                _binding?.imagePreview?.setImageBitmap(croppedImage)
            }
            logMessage(TAG, "rotate() ended at: ${System.currentTimeMillis()}")
        }
    }

    /**
     * Called when the copy succeeds: it clears the progress view, shows a mode-specific toast, and
     * navigates.
     */
    override fun backupCopierComplete() {
        dismissProgressView()
        val text = if (App.isManualBackup) "The photo was successfully prepared for manual " +
                "backup!" else
            "The photo was successfully copied to your drive!"
        Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).show()
        // Builds cumulative folder prefixes; with a device name of "Tab" the list becomes
        // "Backups", "Backups/Tab", "Backups/Tab/Scanned Photos".
        val folderName = "Backups/${App.deviceName}/Scanned Photos"
        val pathComponents = folderName.split("/")
        var path: String? = null
        var folderPaths = ArrayList<String>()
        for (folderComponent in pathComponents) {
            path = if (path == null) {
                folderComponent
            } else {
                "$path/${folderComponent}"
            }
            folderPaths.add(path)
        }

        // Manual backup goes to tab 1. Otherwise it goes to tab 2 and replaces this fragment with
        // a photo view of the drive's Backups folder, where the !! requires that folder to
        // resolve.
        if (App.isManualBackup) {
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(1)
        } else {
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
            val backupsFolder = UsbAsset.getAssetAtRelativePath("Backups", true, true)!!
            mainViewModel.replaceCurrentFragment(
                DriveFileFlatFragment.newInstance(
                    DriveFileFlatViewMode.PHOTOS,
                    backupsFolder.relativeOrFullPath
                )
            )
        }
    }

    /**
     * The per-asset and progress callbacks do nothing here, so the progress view from
     * saveScanResult stays up until one of the final callbacks dismisses it.
     */
    override suspend fun backupCopierDidStartCopyAsset(phoneAsset: PhoneAsset) {
        // No need to implement
    }

    override suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {
        // No need to implement
    }

    override suspend fun backupAssetDidProgress(progress: Float) {
        // No need to implement
    }

    /**
     * Cancellation is reported to the user as a copy failure in a dialog.
     */
    override fun backupCopierCancelled() {
        dismissProgressView()
        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy photo to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    /**
     * Maps the shared backup status to a toast message; any status other than the three listed
     * falls back to a generic message.
     */
    override fun backupCopierFailed() {
        dismissProgressView()
        val backupStatus = BackupData.instance.backupStatus
        val errorMessage = when (backupStatus) {
            BackupData.BackupStatus.FAILURE_LOW_STORAGE -> "Your drive is full"
            BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }
        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
    }


    /**
     * Closes the sheet, then on IO builds an asset from the current cropped file and captures the
     * preview's zoom and scroll. It publishes them as a fragment result before adding the tool
     * fragment on the main thread, because a result set with no listener is kept until a listener
     * registers for that key.
     */
    private fun displayPhotoToolResultFragment(
        activity: SaveScanFragment,
        photoToolOperation: PhotoToolOperation
    ) {
        activity.apply {
            bottomSheetDialog.dismiss()
            lifecycleScope.launch(Dispatchers.IO) {
                val originalSwipeableAsset = SwipeableAsset(
                    ScanTools.croppedImageFile!!.toUri().toString(),
                    relativePathForFile,
                    false
                )
                // Passing the zoom and scroll state lets the tool screen open showing the same
                // part of the image.
                val zoom = binding.imagePreview.currentZoom
                val scrollPositionX = binding.imagePreview.scrollPosition.x
                val scrollPositionY = binding.imagePreview.scrollPosition.y
                setFragmentResult(
                    "dataForPhotoToolsResultFragment",
                    bundleOf(
                        "originalSwipeableAsset" to originalSwipeableAsset,
                        "photoToolOperation" to photoToolOperation,
                        "imageZoomState" to ImageZoomState(zoom, scrollPositionX, scrollPositionY)
                    )
                )
                withContext(Dispatchers.Main) {
                    mainViewModel.addFragment(PhotoToolsResultFragment(), false)
                }
            }
        }
    }

    /**
     * Same flow as displayPhotoToolResultFragment, but it uses the "dataForMagicEraseFragment" key
     * and opens MagicEraseFragment.
     */
    private fun displayMagicEraseFragment(
        activity: SaveScanFragment,
        photoToolOperation: PhotoToolOperation
    ) {
        activity.apply {
            bottomSheetDialog.dismiss()
            lifecycleScope.launch(Dispatchers.IO) {
                val originalSwipeableAsset = SwipeableAsset(
                    ScanTools.croppedImageFile!!.toUri().toString(),
                    relativePathForFile,
                    false
                )
                val zoom = binding.imagePreview.currentZoom
                val scrollPositionX = binding.imagePreview.scrollPosition.x
                val scrollPositionY = binding.imagePreview.scrollPosition.y
                setFragmentResult(
                    "dataForMagicEraseFragment",
                    bundleOf(
                        "originalSwipeableAsset" to originalSwipeableAsset,
                        "photoToolOperation" to photoToolOperation,
                        "imageZoomState" to ImageZoomState(zoom, scrollPositionX, scrollPositionY)
                    )
                )
                withContext(Dispatchers.Main) {
                    mainViewModel.addFragment(MagicEraseFragment(), false)
                }
            }
        }
    }

    private fun initializePhotoToolsBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        with(bottomSheetDialog) {
            // Skipping the collapsed state and using the full screen height as peek height makes
            // the sheet open fully expanded.
            behavior.skipCollapsed = true
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        }
        val bottomSheetBinding = PhotoToolsBottomSheetLayoutBinding.inflate(
            LayoutInflater.from(requireActivity())
        )
        bottomSheetDialog.setContentView(bottomSheetBinding.root)
        bottomSheetBinding.buttonClose.setOnClickListener { bottomSheetDialog.dismiss() }
        // Magic erase has its own fragment; the other operations share PhotoToolsResultFragment
        // and differ only in the PhotoToolOperation passed.
        with(bottomSheetBinding.photoToolsLayout) {
            constraintLayoutMagicErase.setOnClickListener {
                displayMagicEraseFragment(
                    this@SaveScanFragment,
                    PhotoToolOperation.MAGIC_ERASE
                )
            }
            constraintLayoutRetouch.setOnClickListener {
                displayPhotoToolResultFragment(
                    this@SaveScanFragment,
                    PhotoToolOperation.RETOUCH
                )
            }
            constraintLayoutColorize.setOnClickListener {
                displayPhotoToolResultFragment(
                    this@SaveScanFragment,
                    PhotoToolOperation.COLORIZE
                )
            }
            constraintLayoutRenaissance.setOnClickListener {
                displayPhotoToolResultFragment(
                    this@SaveScanFragment,
                    PhotoToolOperation.RENAISSANCE
                )
            }
            constraintLayoutCaricature.setOnClickListener {
                displayPhotoToolResultFragment(
                    this@SaveScanFragment,
                    PhotoToolOperation.CARICATURE
                )
            }
            constraintLayoutCartoon.setOnClickListener {
                displayPhotoToolResultFragment(
                    this@SaveScanFragment,
                    PhotoToolOperation.CARTOON
                )
            }
            constraintLayoutPhotoEditor.setOnClickListener {
            }
        }
    }

    /**
     * Computed on each read, so two reads in different milliseconds give different names. For
     * example, the result is "Backups/<device>/Scanned Photos/<formatted time>-camera.jpg".
     */
    val relativePathForFile: String
        get() {
            val fileName =
                "${getFormattedStringForFilename(System.currentTimeMillis())}-camera"
            return "Backups/${App.deviceName}" +
                    "/Scanned Photos/${fileName}.jpg"
        }
}

/*
 * Shows a batch of cropped scan images, lets the user flip between them and rotate the selected
 * one, then copies all of them to the drive through the shared backup pipeline. Whoever creates
 * the fragment must set croppedImageFiles before the view is created. onCreateView decodes the
 * selected file, wires a thumbnail adapter whose clicks move selectedPhoto and selectedPhotoIndex,
 * and builds a bottom sheet of photo tools. Saving queues each file in the BackupData singleton
 * under a timestamped name and starts a BackupCopier that reports back through this fragment's
 * BackupCopierInterface callbacks. Picking a tool stores photoToolSelectedLambda before saving, so
 * the tool opens only from backupCopierComplete, once the scans have a drive path.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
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
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData.BackupStatus
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.ImageZoomState
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoEditorFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.rotateBitmap
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.pxToDp
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the BackupCopier's callback target, so the outcome of each save arrives in the
 * backupCopier* overrides below.
 */
class SaveScanFragment : BaseFragment(), BackupCopierInterface {

    override var isStatusBarColorLight = false

    override var statusBarColor = R.color.black
    override var navigationBarColor = R.color.pk_off_white
    override var isNavigationBarColorLight = true

    /**
     * Must be assigned before onCreateView runs, or the first access throws
     * UninitializedPropertyAccessException; rotateImage replaces entries in place, so a later save
     * copies the rotated files.
     */
    lateinit var croppedImageFiles: MutableList<File>
    /**
     * Assigned in onCreateView; rotateImage and the click listener both rely on it existing.
     */
    lateinit var photoSelectorAdapter: PhotoSelectorAdapter
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Decoded bitmap of croppedImageFiles[selectedPhotoIndex]; null when decoding fails, and
     * rotateImage dereferences it with !!.
     */
    var selectedPhoto: Bitmap? = null
    /**
     * Starts at 0 so the first scan is shown unless the creator sets another index before the view
     * exists.
     */
    var selectedPhotoIndex = 0

    /**
     * Built once in initializePhotoToolsBottomSheet, then reused on every tap of the tools button
     * and dismissed in onDestroyView.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Pending action for backupCopierComplete: non-null means a tool was picked and opens once
     * copying finishes; null means a plain save with the normal success handling.
     */
    private var photoToolSelectedLambda: (() -> Unit)? = null

    // Base name of the last saved batch, without the index and extension.
    private var savedScanFilename = ""

    /** The name the scan at [index] of the last saved batch has on the drive. */
    private fun scanFileNameWithExtension(index: Int) = "$savedScanFilename-${index + 1}.jpg"

    private var _binding: FragmentSaveScanBinding? = null

    // Only valid once onCreateView has inflated the layout.
    private val binding get() = _binding!!

    /**
     * Decodes the starting image first and bails out before wiring anything else if that fails.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSaveScanBinding.inflate(inflater, container, false)

        // Throws IndexOutOfBoundsException if the list is empty or the index is past its end.
        selectedPhoto = BitmapFactory.decodeFile(croppedImageFiles[selectedPhotoIndex].absolutePath)

        // Load the photo into the image viewer.
        if (selectedPhoto == null) {
            // On a failed decode the fragment asks to be removed and returns early, so the
            // adapter, buttons and bottom sheet are never set up.
            Toast.makeText(requireActivity(), "Something went wrong fetching the cropped image", Toast.LENGTH_LONG).show()
            mainViewModel.removeCurrentFragment()
            return binding.root
        } else {
            binding.touchImageView.setImageBitmap(selectedPhoto)
        }

        // Set up the adapter
        photoSelectorAdapter = PhotoSelectorAdapter(croppedImageFiles, PhotoSelectorAdapter.PhotoFileViewHolder.OnClickListener { photoFileSelected, index ->

            selectedPhotoIndex = index
            // Updates the adapter's highlight and rebinds every row so the previously highlighted
            // thumbnail is redrawn unselected.
            photoSelectorAdapter.currentlySelectedIndex = index
            photoSelectorAdapter.notifyDataSetChanged()

            selectedPhoto = BitmapFactory.decodeFile(photoFileSelected.absolutePath)

            if (selectedPhoto == null) {
                Toast.makeText(requireActivity(), "Something went wrong fetching the cropped image", Toast.LENGTH_LONG).show()
            } else {
                binding.touchImageView.setImageBitmap(selectedPhoto)
            }
        })
        binding.recyclerViewPhotoSelector.adapter = photoSelectorAdapter

        // Runs after the adapter is attached and needs the inflated root, since it clones the
        // root's constraints.
        setRecyclerViewSize()

        initializePhotoToolsBottomSheet()

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonSave.setOnClickListener {
            // Clears any tool chosen earlier so this save ends in the normal success path instead
            // of opening that tool.
            photoToolSelectedLambda = null
            saveScanResults()
        }

        binding.buttonPhotoTools.setOnClickListener {
            bottomSheetDialog?.show()
        }

        binding.buttonRotate.setOnClickListener {
            rotateImage()
        }

        return binding.root
    }



    /**
     * Sizes the thumbnail strip so a fraction of the next item peeks past the last whole one.
     * Height is screen width divided by (items that fit + 0.6). When screenWidthDp is an integer
     * type the division truncates; a 380dp screen then gives 380 / 95 = 4, minVisible 4.6 and a
     * height of 380 / 4.6 ≈ 82.6dp.
     */
    private fun setRecyclerViewSize() {
        val set = ConstraintSet()
        set.clone(binding.root)

        // Width of the item is 95dp.
        val screenWidthDp = pxToDp(resources.displayMetrics.widthPixels)

        // Number of whole items that fit across the screen, plus a little space of the next item.
        val minVisible = screenWidthDp / 95 + 0.6f
        val width = screenWidthDp * 1f
        val calculatedHeight = width / minVisible

        // The constraint takes pixels, so the dp result is converted back before applying.
        set.constrainHeight(binding.recyclerViewPhotoSelector.id, dpToPx(calculatedHeight))
        set.applyTo(binding.root)
    }

    /**
     * Queues every cropped file for copying on a background thread, then starts the copier on the
     * main thread; the outcome arrives later through the callback overrides.
     */
    private fun saveScanResults() {
        lifecycleScope.launch {
            logMessage("saveScanResults() started at ${System.currentTimeMillis()}")
            // Resets the shared BackupData before queuing, so this batch starts from a fresh
            // queue.
            BackupData.instance.resetBackupData(true)
            // Manual backups say "Preparing file" or "Preparing files" depending on the count;
            // other backups, and a manual one with an empty list, fall through to the else text.
            val progressViewMessage = when {
                App.isManualBackup && croppedImageFiles.size > 1 -> {
                    "Preparing files"
                }
                App.isManualBackup && croppedImageFiles.size == 1 -> {
                    "Preparing file"
                }
                else -> {
                    "Backup up..."
                }
            }
            showProgressView(progressViewMessage)


            // The timestamp keeps each batch's names distinct; storing the base name lets the tool
            // launchers rebuild the same drive path after the save.
            val timestamp = getFormattedStringForFilename(System.currentTimeMillis())
            val croppedFilename = "cropped_$timestamp"
            savedScanFilename = croppedFilename

            withContext(Dispatchers.IO) {
                for ((index, file) in croppedImageFiles.withIndex()) {
                    // For the first file this yields "cropped_<timestamp>-1.jpg", since the index
                    // is shifted by one.
                    val filenameWithExtension = scanFileNameWithExtension(index)

                    // For example "Backups/<deviceName>/Scanned Photos/cropped_<timestamp>-1.jpg".
                    val relativePathAndFilename = getRelativePathForScannedFileOnDrive(filenameWithExtension)

                    BackupData.instance.addAssetToBackupFromFile(
                        file = file,
                        outputRelativePath = relativePathAndFilename,
                        fileName = filenameWithExtension,
                        parentDirectoryName = "Scanned Photos")
                }
            }

            // The backup type is set before startBackup so the copier runs this batch as a
            // photo-tool backup; requireActivity throws if the fragment is detached by then.
            withContext(Dispatchers.Main) {
                logMessage("saveScanResults() finished: ${System.currentTimeMillis()}")
                BackupData.instance.backupType = BackupData.BackupType.PHOTO_TOOL
                BackupCopier.newInstance(this@SaveScanFragment, requireActivity() as MainActivity, this@SaveScanFragment).startBackup()
            }
        }
    }

    /**
     * Rotates the shown bitmap 90 degrees, rewrites its file under the same name at JPEG quality
     * 100 and swaps the new File into the list, so both the viewer and a later save use the
     * rotated image.
     */
    private fun rotateImage() {
        logMessage("rotateImage() started at: ${System.currentTimeMillis()}")

        showProgressView()

        lifecycleScope.launch(Dispatchers.IO) {
            // Throws if selectedPhoto is null, for example after a failed decode from a thumbnail
            // click.
            selectedPhoto = rotateBitmap(selectedPhoto!!, 90)
            croppedImageFiles[selectedPhotoIndex] = ScanTools.createCroppedImageFile(
                bitmap = selectedPhoto!!,
                imageName = croppedImageFiles[selectedPhotoIndex].name,
                jpegQuality = 100
            )

            // View updates go back to the main thread; only the changed thumbnail is rebound.
            withContext(Dispatchers.Main) {
                dismissProgressView()
                binding.touchImageView.setImageBitmap(selectedPhoto)
                photoSelectorAdapter.notifyItemChanged(selectedPhotoIndex)
            }

            logMessage("rotateImage() ended at: ${System.currentTimeMillis()}")
        }
    }

    /**
     * Builds the tools sheet once. Sections that make no sense for a scan are hidden, and each
     * remaining tool saves the scans first and opens only once the backup completes.
     */
    private fun initializePhotoToolsBottomSheet() {
        // Initialize the bottom sheet dialog; it is shown when the photo tools button is tapped.
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        // Skipping the collapsed state and using the full screen height as the peek height makes
        // the sheet open fully expanded.
        bottomSheetDialog?.behavior?.skipCollapsed = true
        bottomSheetDialog?.behavior?.peekHeight = Resources.getSystem().displayMetrics.heightPixels

        // Set the layout for the dialog.
        val bottomSheetLayout = PhotoToolsBottomSheetLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        bottomSheetDialog?.setContentView(bottomSheetLayout.root)

        // Hide the Find Photo, Photo Scanner and Snap to Drive sections.
        bottomSheetLayout.photoToolsLayout.constraintLayoutFindPhoto.visibility = View.GONE
        bottomSheetLayout.photoToolsLayout.constraintLayoutPhotoScanner.visibility = View.GONE
        bottomSheetLayout.photoToolsLayout.constraintLayoutSnapToDrive.visibility = View.GONE

        // Also hide the Greeting Card Maker.
        bottomSheetLayout.photoToolsLayout.constraintLayoutGreetingCardMaker.visibility = View.GONE

        // Close button.
        bottomSheetLayout.buttonClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        // Set click listeners for the various photo tools.
        // Clicking on one of these will:
        //   1. Dismiss the bottom sheet.
        //   2. Remember which photo tool was requested.
        //   3. Save the scan; once the backup completes, the requested photo tool is opened.

        // Magic Erase opens its own fragment.
        bottomSheetLayout.photoToolsLayout.constraintLayoutMagicErase.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayMagicEraseFragment()
            }
            saveScanResults()
        }

        bottomSheetLayout.photoToolsLayout.constraintLayoutRetouch.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.RETOUCH)
            }
            saveScanResults()
        }

        bottomSheetLayout.photoToolsLayout.constraintLayoutColorize.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.COLORIZE)
            }
            saveScanResults()
        }

        // The photo editor goes through its own launcher with PHOTO_EDITOR; the result-based tools
        // share displayPhotoToolResultFragment with different operations.
        bottomSheetLayout.photoToolsLayout.constraintLayoutPhotoEditor.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoEditorFragment(PhotoToolOperation.PHOTO_EDITOR)
            }
            saveScanResults()
        }

        bottomSheetLayout.photoToolsLayout.constraintLayoutRenaissance.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.RENAISSANCE)
            }
            saveScanResults()
        }

        bottomSheetLayout.photoToolsLayout.constraintLayoutCaricature.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.CARICATURE)
            }
            saveScanResults()
        }

        bottomSheetLayout.photoToolsLayout.constraintLayoutCartoon.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.CARTOON)
            }
            saveScanResults()
        }
    }

    /**
     * Rebuilds the selected scan's local URI and drive path, copies the viewer's zoom and scroll
     * so the tool opens at the same view, posts them as a fragment result and then adds the result
     * fragment.
     */
    private fun displayPhotoToolResultFragment(photoToolOperation: PhotoToolOperation) {
        bottomSheetDialog?.dismiss()

        // Obtain the data to pass to the photo tool result fragment and
        // send it along with the photo tool operation type. All of the
        // photo tools follow the same data pattern, just with slightly
        // different operations passed along.
        lifecycleScope.launch(Dispatchers.IO) {
            val file = croppedImageFiles[selectedPhotoIndex]

            val originalSwipeableAsset = SwipeableAsset(
                uriString = Uri.fromFile(file).toString(),
                getRelativePathForScannedFileOnDrive(scanFileNameWithExtension(selectedPhotoIndex)),
                isLocalDrive = false
            )

            val imageZoomState = ImageZoomState(
                binding.touchImageView.currentZoom,
                binding.touchImageView.scrollPosition.x,
                binding.touchImageView.scrollPosition.y
            )

            // The fragment manager holds a result until a listener for the key registers, which is
            // why it can be posted before the receiving fragment is added.
            setFragmentResult(
                "dataForPhotoToolsResultFragment",
                bundleOf(
                    "originalSwipeableAsset" to originalSwipeableAsset,
                    "photoToolOperation" to photoToolOperation,
                    "imageZoomState" to imageZoomState
                )
            )
            withContext(Dispatchers.Main) {
                mainViewModel.addFragment(
                    PhotoToolsResultFragment(),
                    false
                )
            }
        }
    }

    /**
     * Same hand-off as the tool result launcher, but with its own result key and the operation
     * fixed to MAGIC_ERASE.
     */
    private fun displayMagicEraseFragment() {
        bottomSheetDialog?.dismiss()
        lifecycleScope.launch(Dispatchers.IO) {
            val file = croppedImageFiles[selectedPhotoIndex]
            val originalSwipeableAsset = SwipeableAsset(
                uriString = Uri.fromFile(file).toString(),
                getRelativePathForScannedFileOnDrive(scanFileNameWithExtension(selectedPhotoIndex)),
                isLocalDrive = false
            )

            val imageZoomState = ImageZoomState(
                binding.touchImageView.currentZoom,
                binding.touchImageView.scrollPosition.x,
                binding.touchImageView.scrollPosition.y
            )

            setFragmentResult(
                "dataForMagicEraseFragment",
                bundleOf(
                    "originalSwipeableAsset" to originalSwipeableAsset,
                    "photoToolOperation" to PhotoToolOperation.MAGIC_ERASE,
                    "imageZoomState" to imageZoomState
                )
            )
            withContext(Dispatchers.Main) {
                mainViewModel.addFragment(
                    MagicEraseFragment(),
                    false
                )
            }
        }
    }

    /**
     * Same hand-off again, posted under the photo editor's result key.
     */
    private fun displayPhotoEditorFragment(photoToolOperation: PhotoToolOperation) {
        bottomSheetDialog?.dismiss()
        lifecycleScope.launch(Dispatchers.IO) {
            val file = croppedImageFiles[selectedPhotoIndex]
            val originalSwipeableAsset = SwipeableAsset(
                uriString = Uri.fromFile(file).toString(),
                getRelativePathForScannedFileOnDrive(scanFileNameWithExtension(selectedPhotoIndex)),
                isLocalDrive = false
            )

            val imageZoomState = ImageZoomState(
                binding.touchImageView.currentZoom,
                binding.touchImageView.scrollPosition.x,
                binding.touchImageView.scrollPosition.y
            )

            setFragmentResult(
                "dataForPhotoEditorFragment",
                bundleOf(
                    "originalSwipeableAsset" to originalSwipeableAsset,
                    "photoToolOperation" to photoToolOperation,
                    "imageZoomState" to imageZoomState
                )
            )
            withContext(Dispatchers.Main) {
                mainViewModel.addFragment(
                    PhotoEditorFragment(),
                    false
                )
            }
        }
    }

    override suspend fun backupCopierDidStartCopyAsset(asset: PhoneAsset) {
        super.backupCopierDidStartCopyAsset(asset)
    }

    override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {
        super.backupAssetDidProgress(asset, progress)
    }

    /**
     * After each asset, successful or not, writes the drive's data file and sync rescan paths so
     * the drive's index reflects the copy.
     */
    override suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()
    }

    /**
     * Decides what follows a finished save: a pending tool wins, then the manual-backup dialog,
     * else a toast and a jump to the drive's backups view.
     */
    override fun backupCopierComplete() {

        // Are we still attached to an activity?
        if (activity == null) return

        dismissProgressView()

        // If we have a photoToolSelectedLambda initialized then the user must be making
        // a photo tool selection after having saved the photo. Otherwise we'll assume
        // the user was doing a regular backup and not a backup from photo scanner.
        if (photoToolSelectedLambda != null) {
            // Returns right after opening the tool, so no success toast or navigation happens.
            photoToolSelectedLambda!!.invoke()
            return
        }

        // If this is a manual backup, show a success dialog and return.
        if (App.isManualBackup) {
            // Dismissing the dialog pops the whole back stack.
            showAlertDialog {
                val message = "The ${if (croppedImageFiles.size == 1) "photo was" else "photos were"} prepared for backup! " +
                        "You can complete the backup process on your computer."
                setTitle("Success")
                setMessage(message)
                positiveButton("OK")
                setOnDismissListener {
                    (requireActivity() as MainActivity).popAllBackStack()
                }
            }
            return
        }

        // One file reads "photo was"; any other count reads "photos were".
        val message = "The ${if (croppedImageFiles.size == 1) "photo was" else "photos were"} successfully copied to your drive!"
        Toast.makeText(
            requireActivity(),
            message,
            Toast.LENGTH_SHORT
        ).show()

        (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)

        // Throws if no asset exists at "Backups"; otherwise this fragment is replaced with a
        // photos view of that folder.
        val asset = UsbAsset.getAssetAtRelativePath("Backups", true, true)
        mainViewModel.replaceCurrentFragment(
            DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.PHOTOS, asset!!.relativeOrFullPath)
        )
    }

    /**
     * Each outcome callback returns early when detached, since the dialogs and toasts below need
     * an activity.
     */
    override fun backupCopierCancelled() {

        // Are we still attached to an activity?
        if (activity == null) return

        dismissProgressView()

        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy photo to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    override fun backupCopierFailed() {

        // Are we still attached to an activity?
        if (activity == null) return

        dismissProgressView()

        // Only low storage, low battery and a disconnected drive get specific text; every other
        // status shows the generic message.
        var message = when (BackupData.instance.backupStatus) {
            BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
            BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }

        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shared by the save loop and all three tool launchers, so the queued name and the name handed
     * to a tool always agree.
     */
    fun getRelativePathForScannedFileOnDrive(filename: String): String {
        return "Backups/${App.deviceName}/Scanned Photos/$filename"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissed here so the dialog is not left showing after the fragment's view is gone.
        bottomSheetDialog?.dismiss()
    }
}

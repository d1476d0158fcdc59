/*
 * Shows a camera preview, captures one photo or one video into a temporary folder, and sends that
 * single file through the backup copier to a drive or to manual-backup preparation. The capture
 * button sets a one-shot flag and starts the camera. The CameraListener callbacks then reset the
 * shared BackupData singleton, queue the file, and start a BackupCopier. The BackupCopierInterface
 * methods below show progress, write drive bookkeeping files after each asset, and navigate or
 * show dialogs on the main thread when copying completes, fails or is cancelled. onDetach cancels
 * a running backup and empties the temporary folder.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.camera

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Mode
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSnapToDriveBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.addSystemWindowInsetToMargin
import com.seltemex.picturekeeperlibrary.utils.createTemporaryFolder
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.randomString
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as both the camera screen and the listener object handed to BackupCopier.newInstance.
 */
class SnapToDriveFragment : BaseFragment(), BackupCopierInterface {
    /**
     * Assigned in onCreateView; the binding getter throws NullPointerException if it is read while
     * this is still null.
     */
    private var _binding: FragmentSnapToDriveBinding? = null

    override var applySystemTopInset: Boolean = false
    override var applySystemBottomInset: Boolean = false
    override var bottomNavigationViewVisibility: BottomNavigationViewVisibility =
        BottomNavigationViewVisibility.GONE
    override var isStatusBarColorLight: Boolean = false

    override var navigationBarColor: Int = android.R.color.transparent
    override var statusBarColor: Int = android.R.color.transparent

    /**
     * Activity-scoped, so removeCurrentFragment and replaceCurrentFragment act on the activity's
     * shared navigation state rather than on this fragment alone.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    private val binding get() = _binding!!

    private var backupCopier: BackupCopier? = null
    /**
     * Read from the switch each time it is used, so later backup messages follow the switch's
     * current state; checked gives "video", unchecked gives "photo".
     */
    private val fileTypeName get() = if (binding.switchSelectPhotoOrVideo.isChecked) "video" else "photo"

    /**
     * One-shot guard for starting a capture. It is never reset here, so each fragment instance
     * starts at most one photo or video.
     */
    private var hasCaptureButtonBeenPressed = false
    /**
     * Starting at Long.MAX_VALUE makes the elapsed time in the capture handler negative until
     * recording really starts, so the stop condition stays false.
     */
    private var videoStartTimeInMillis: Long = Long.MAX_VALUE
    /**
     * Holds the elapsed-time loop, which exits by itself once the camera stops taking video.
     */
    private var timerCoroutineJob: Job? = null

    /**
     * Returns the shared temporary folder, or logs, toasts and returns null so callers can abort
     * the capture. onDetach clears the same folder by name.
     */
    private fun fetchPhotoToolsTempFolder(): File? {
        return createTemporaryFolder("photo_tools_temp_dir")?: run {
            logMessage("Couldn't create photo tools temp folder in SnapToDriveFragment")
            Toast.makeText(requireActivity(), "Couldn't prepare temporary storage for this $fileTypeName", Toast.LENGTH_LONG).show()
            null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        _binding = FragmentSnapToDriveBinding.inflate(inflater, container, false)

        logAnalyticsEvent("photo_tool_used", listOf("photo_tool_used_name" to "Snap to Drive"))

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        // Checked means video mode; the two option icons are re-tinted so the selected one stands
        // out.
        binding.switchSelectPhotoOrVideo.setOnCheckedChangeListener { _, isChecked ->
            binding.switchOptionPhoto.setColorFilter(ContextCompat.getColor(requireActivity(), if (isChecked) R.color.color_on_background_contrast_11 else R.color.white))
            binding.switchOptionVideo.setColorFilter(ContextCompat.getColor(requireActivity(), if (isChecked) R.color.white else R.color.black))
        }

        // Hides the mode switch and back button for the rest of this screen's life, so the mode
        // can't change and the screen can't be left by that button after capture begins.
        binding.buttonCapture.setOnClickListener {
            binding.switchContainer.visibility = View.INVISIBLE
            binding.buttonBack.visibility = View.INVISIBLE

            if (binding.switchSelectPhotoOrVideo.isChecked) {
                binding.cameraView.mode = Mode.VIDEO

                // Example: recording started at 10_000 ms. A press at 10_600 gives 600, so nothing
                // stops, and the else branch does nothing because the flag is already set. A press
                // at 11_500 gives 1_500 and stops the video.
                val elapsedTime = System.currentTimeMillis() - videoStartTimeInMillis

                // Presses within the first second of recording don't stop the video
                if (binding.cameraView.isTakingVideo && elapsedTime > 1000) {
                    logMessage("elapsedVideoTime: $elapsedTime")
                    binding.cameraView.stopVideo()
                } else {
                    // The flag is set before the folder check, so if the folder can't be created,
                    // later presses do nothing.
                    if (!hasCaptureButtonBeenPressed) {
                        hasCaptureButtonBeenPressed = true

                        val photoToolsTempFolder = fetchPhotoToolsTempFolder()?: return@setOnClickListener

                        // The file goes to a random ten-character .mp4 name; the finished
                        // recording comes back through onVideoTaken.
                        binding.cameraView.takeVideo(File(photoToolsTempFolder, "${randomString(10)}.mp4"))
                    }
                }
            } else {
                if (!hasCaptureButtonBeenPressed) {
                    hasCaptureButtonBeenPressed = true

                    val photoToolsTempFolder = fetchPhotoToolsTempFolder()?: return@setOnClickListener

                    File(photoToolsTempFolder, "${randomString(10)}.jpg").delete()

                    // The mode must be PICTURE before takePicture; the result arrives in
                    // onPictureTaken.
                    binding.cameraView.mode = Mode.PICTURE
                    binding.cameraView.takePicture()
                }
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ties opening and closing the camera to the view lifecycle rather than to the fragment's.
        binding.cameraView.setLifecycleOwner(viewLifecycleOwner)
        binding.cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                val photoToolsTempFolder =  fetchPhotoToolsTempFolder()?: return

                // A fixed name, so each saved picture overwrites any earlier camera.jpg in the
                // folder.
                val savedFile = File(photoToolsTempFolder, "camera.jpg")
                result.toFile(savedFile) { file ->
                    if (file == null) {
                        logMessage("savedFile was null in SnapToDriveFragment")
                        Toast.makeText(requireActivity(), "Something went wrong while saving your $fileTypeName", Toast.LENGTH_LONG).show()
                    } else {
                        // Resetting first leaves this file as the only queued asset.
                        BackupData.instance.resetBackupData(true)
                        BackupData.instance.addAssetToBackupFromUri(requireActivity(), Uri.fromFile(file), true)

                        // If the file could not be queued, the screen stays as it is with no
                        // message and no backup starts.
                        if (BackupData.instance.assetsToCopy.get() == 0) {
                            return@toFile
                        }

                        BackupData.instance.backupType = BackupData.BackupType.PHOTO_TOOL

                        // Kept in a field so onDetach can cancel a backup that is still running.
                        backupCopier = BackupCopier.newInstance(this@SnapToDriveFragment, requireActivity() as BaseActivity, this@SnapToDriveFragment)

                        backupCopier!!.startBackup()
                    }
                }
            }

            // Follows the same queue-and-start steps as the photo path, using the file passed to
            // takeVideo.
            override fun onVideoTaken(result: VideoResult) {
                super.onVideoTaken(result)
                BackupData.instance.resetBackupData(true)
                BackupData.instance.addAssetToBackupFromUri(requireActivity(), Uri.fromFile(result.file), true)

                if (BackupData.instance.assetsToCopy.get() == 0) {
                    return
                }

                BackupData.instance.backupType = BackupData.BackupType.PHOTO_TOOL

                backupCopier = BackupCopier.newInstance(this@SnapToDriveFragment, requireActivity() as BaseActivity, this@SnapToDriveFragment)

                backupCopier!!.startBackup()
            }

            override fun onVideoRecordingStart() {
                super.onVideoRecordingStart()
                binding.textViewRecordingTimeElapsed.visibility = View.VISIBLE
                binding.buttonCapture.setImageResource(R.drawable.white_rounded_rectangle)

                // Shared by the timer below and by the one-second stop guard in the capture
                // handler.
                videoStartTimeInMillis = System.currentTimeMillis()

                // Runs in the fragment's lifecycleScope and ticks once a second; for example, 125
                // s elapsed shows "02:05".
                timerCoroutineJob = lifecycleScope.launch {
                    while (binding.cameraView.isTakingVideo) {
                        delay(1000)
                        val elapsedSeconds = (System.currentTimeMillis() - videoStartTimeInMillis) / 1000
                        val minutes = (elapsedSeconds / 60).toString().padStart(2,'0')
                        val seconds = (elapsedSeconds % 60).toString().padStart(2,'0')
                        binding.textViewRecordingTimeElapsed.text = "$minutes:$seconds"
                    }
                }
            }

            override fun onVideoRecordingEnd() {
                super.onVideoRecordingEnd()
                binding.textViewRecordingTimeElapsed.visibility = View.INVISIBLE
                // Resource id 0 clears the stop indicator set when recording started.
                binding.buttonCapture.setImageResource(0)
            }

            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)

                logMessage("Camera error occurred: ${exception.stackTraceToString()}")
                Toast.makeText(requireActivity(), "Something went wrong while accessing your camera", Toast.LENGTH_LONG).show()
                // Leaves the screen, since capture can't continue after a camera error.
                mainViewModel.removeCurrentFragment()
            }
        })
    }

    override suspend fun backupCopierDidStartCopyAsset(phoneAsset: PhoneAsset) {
        // The text depends on whether the backup is manual, which changes what the copier is
        // doing.
        showProgressView(if (App.isManualBackup) "Preparing $fileTypeName..." else "Backing up...")
    }

    override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {
        super.backupAssetDidProgress(asset, progress)
    }

    override suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {
        // Runs after every asset whether or not its copy succeeded, so the drive's data and sync
        // files are rewritten each time.
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()
    }

    override fun backupCopierCancelled() {
        // This callback and the two below post their UI work to the main dispatcher and skip it
        // once the fragment is no longer added.
        lifecycleScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch

            Toast.makeText(App.appContext, "Backup of $fileTypeName was cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    override fun backupCopierComplete() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch

            dismissProgressView()

            // Manual backup shows a dialog that clears the whole back stack on dismiss. Otherwise
            // it toasts, selects bottom tab 2 and opens the Backups folder filtered by the current
            // mode.
            if (App.isManualBackup) {
                showAlertDialog {
                    setTitle("Success")
                    setMessage("The $fileTypeName was prepared for backup! You can complete the backup process on your computer.")
                    positiveButton("OK")

                    setOnDismissListener {
                        (activity as? MainActivity) ?.popAllBackStack()
                    }
                }
            } else {
                (activity as? MainActivity) ?.let { mainActivity ->
                    Toast.makeText(
                        mainActivity,
                        "The $fileTypeName was successfully copied to your drive!",
                        Toast.LENGTH_SHORT
                    ).show()

                    mainActivity.setBottomNavigationViewIndex(2)

                    // The !! throws if no Backups asset exists at that relative path.
                    val asset = UsbAsset.getAssetAtRelativePath(
                        "Backups",
                        true,
                        true
                    )!!

                    mainViewModel.replaceCurrentFragment(
                        DriveFileFlatFragment.newInstance(
                            if (binding.switchSelectPhotoOrVideo.isChecked) DriveFileFlatViewMode.VIDEOS else DriveFileFlatViewMode.PHOTOS,
                            asset.relativeOrFullPath
                        )
                    )
                }
            }
        }
    }

    override fun backupCopierFailed() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch

            dismissProgressView()

            // Statuses other than the three listed fall back to a generic message.
            val reason = when (BackupData.instance.backupStatus) {
                BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
                BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
                BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
                else -> "Something went wrong"
            }

            showAlertDialog {
                setTitle("Backup failed")
                setMessage(reason)
                positiveButton("OK")

                setOnDismissListener {
                    (activity as? MainActivity) ?.setBottomNavigationViewIndex(1)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This fragment turns the system bottom inset off, so the elapsed-time label gets its own
        // margin to stay clear of the system bar.
        binding.textViewRecordingTimeElapsed.addSystemWindowInsetToMargin(bottom = true)
    }

    override fun onDetach() {
        super.onDetach()

        // backupCopier is null when no capture finished, so the safe call skips cancellation then.
        if (BackupData.instance.backupStatus == BackupData.BackupStatus.IN_PROGRESS) {
            backupCopier?.cancelBackupUserPrompted()
        }

        // Reuses the same folder name to find the folder and deletes everything in it, including
        // the captured photo or video.
        createTemporaryFolder("photo_tools_temp_dir")?.listFiles()?.forEach {
            it.deleteRecursively()
        }
    }
}

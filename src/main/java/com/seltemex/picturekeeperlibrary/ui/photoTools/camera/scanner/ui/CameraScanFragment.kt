/*
 * Runs the document-scanning camera screen. It inflates the layout, loads OpenCV's native library,
 * prepares the scan image file and directory, and connects the buttons to the scan surface view.
 * The scan surface view reports back through the ScanSurfaceListener callbacks: progress, captured
 * detections, errors and flash state. When a picture is captured, its detection boxes and tensor
 * image size go to a new CropScanFragment, which is pushed through the activity-shared
 * MainViewModel. A back-stack listener restarts the camera when this screen returns to the top,
 * and debug-only controls let the OpenCV tuning values and the overlay drawing mode be changed
 * while the app runs.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.mediapipe.tasks.components.containers.Detection
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCameraScanBinding
import com.seltemex.picturekeeperlibrary.databinding.OpenCvSettingsAlertDialogBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components.ScanSurfaceListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.OpenCvNativeBridge
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.utils.isAppInDebugMode
import com.seltemex.picturekeeperlibrary.utils.isUserSalesHost
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CameraScanFragment : BaseFragment(), ScanSurfaceListener {

    /**
     * Set in onCreateView; the binding getter asserts non-null, so binding may only be read while
     * the view exists.
     */
    private var _binding: FragmentCameraScanBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onCreateView and removed in onDestroyView; the same instance must be passed to
     * both calls for the removal to match.
     */
    private lateinit var onBackStackChangeListener: FragmentManager.OnBackStackChangedListener

    /**
     * Scoped to the host activity, so adding and removing fragments here acts on the activity's
     * shared navigation state.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /* Color of the status bar */
    override var statusBarColor: Int = R.color.black

    /* Determines if the status bar icons should be light or dark */
    override var isStatusBarColorLight: Boolean = false

    /* Color of the navigation bar */
    override var navigationBarColor: Int = R.color.black

    /* Determines if the navigation bar icons should be light or dark */
    override var isNavigationBarColorLight: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraScanBinding.inflate(
            inflater,
            container,
            false
        )

        // Every time the view is created, one analytics event records that the scanner tool was
        // opened.
        Bundle().apply {
            putString("photo_tool_used_name", "PHOTO_SCANNER")
        }.also {
            logAnalyticsEvent("photo_tool_used", it)
        }

        // Loads the OpenCV Java native library before the scan surface starts, since OpenCV's Java
        // classes depend on it.
        OpenCvNativeBridge.loadNativeLibrary()

        // Stored in ScanTools so the same file is shared with the scan surface view and checked
        // again in scanSurfacePictureTaken.
        ScanTools.originalImageFile = ScanTools.fetchOriginalScanImageFile()

        // Runs on the IO dispatcher and is not awaited, so the steps below run while the directory
        // is still being reinitialized.
        lifecycleScope.launch(Dispatchers.IO) {
            ScanTools.reinitializeScanDir()
        }

        binding.scanSurfaceView.lifecycleOwner = this
        binding.scanSurfaceView.listener = this
        // The cast throws if fetchOriginalScanImageFile returned null, so a file must be available
        // at this point.
        binding.scanSurfaceView.originalImageFile = ScanTools.originalImageFile as File

        /* Take picture button listener */
        binding.cameraCaptureButton.setOnClickListener {
            binding.scanSurfaceView.takePicture()
        }

        /* Cancel button listener */
        binding.cancelButton.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        // The two inference debug buttons are shown only in debug builds and only when the user is
        // not a sales host.
        binding.adjustInferenceSettingsButton.visibility = if (
            isAppInDebugMode() &&
            !isUserSalesHost()
        ) View.VISIBLE
            else View.GONE
        binding.adjustInferenceSettingsButton.setOnClickListener {
            showInferenceSettingsAlertDialog()
        }

        binding.changeInferenceViewModeButton.visibility = if (
            isAppInDebugMode() &&
            !isUserSalesHost()
        ) View.VISIBLE
            else View.GONE
        binding.changeInferenceViewModeButton.setOnClickListener {

            // Cycles the view mode through 0 to 3, and the incremented value 4 wraps back to 0.
            // Mode 0 draws rectangles only, 1 draws contours only, 2 draws both, and 3 draws
            // neither but shows testImageView. For example, pressing the button in mode 2 gives
            // mode 3 and reveals the test image.
            binding.scanSurfaceView.inferenceViewMode++

            if (binding.scanSurfaceView.inferenceViewMode == 4) {
                binding.scanSurfaceView.inferenceViewMode = 0
            }

            binding.scanSurfaceView.scanOverlayView.shouldDrawRectangles =
                (binding.scanSurfaceView.inferenceViewMode == 0) || (binding.scanSurfaceView.inferenceViewMode == 2)
            binding.scanSurfaceView.scanOverlayView.shouldDrawContours =
                (binding.scanSurfaceView.inferenceViewMode == 1) || (binding.scanSurfaceView.inferenceViewMode == 2)

            binding.scanSurfaceView.testImageView.visibility = if (binding.scanSurfaceView.inferenceViewMode != 3) View.GONE else View.VISIBLE
        }

        /* Scanning tips button listener */
        binding.scanningTipsButton.setOnClickListener {
            openWebPage(
                requireActivity(),
                getString(R.string.url_scanning_tips)
            )
        }

        /* Flash button listener */
        binding.flashButton.setOnClickListener {
            binding.scanSurfaceView.switchFlashState()
        }

        // Fires on every back-stack change and reopens the camera only when this fragment is the
        // last one again, for example after CropScanFragment is popped.
        onBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
            val topFragment = parentFragmentManager.fragments.last()
            if (topFragment is CameraScanFragment) {
                binding.scanSurfaceView.setUpCamera()
            }
        }
        parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener)

        return binding.root
    }

    /* ScanSurfaceView */
    override fun scanSurfaceShowProgress() {
        showProgressView()
    }

    override fun scanSurfaceHideProgress() {
        dismissProgressView()
    }

    /**
     * Called by the scan surface after capture. It either stops with an error bar whose action
     * leaves the screen, or opens the crop screen.
     */
    override fun scanSurfacePictureTaken(
        detectedBoundingBoxes: List<Detection>
    ) {
        /* Make sure the original image file is present */
        if (ScanTools.originalImageFile == null) {
            logMessage("originalImageFile is null, so we're not proceeding")
            showCafeBar(
                requireActivity(),
                binding.root,
                "Something went wrong. Please try again.",
                "GO BACK",
                -1
            ) {
                mainViewModel.removeCurrentFragment()
            }
            return
        }

        // The crop screen receives only each detection's bounding box, as a mutable copy, together
        // with the tensor image size. It needs that size to relate the boxes to the full image.
        val cropScanFragment = CropScanFragment().apply {
            this.detectedBoundingBoxes = detectedBoundingBoxes.map { it.boundingBox() }.toMutableList()
            this.tensorImageSize = binding.scanSurfaceView.tensorImageSize
        }

        mainViewModel.addFragment(cropScanFragment)
    }

    /**
     * The isAdded guard skips late errors that arrive after the fragment is detached, where
     * requireActivity would throw.
     */
    override fun onError(error: DocumentScannerErrorModel) {
        if (isAdded)
        {
            logMessage("Error while scanning: $error with stack trace: ${error.throwable?.stackTraceToString()}")
            Toast.makeText(requireActivity(), "Something went wrong during scanning.", Toast.LENGTH_SHORT).show()
            mainViewModel.removeCurrentFragment()
        }
    }

    /* Flash */
    override fun showFlashModeOn() {
        // The flash callbacks only swap the icon or the visibility; the flash state itself is kept
        // by the scan surface view.
        binding.flashButton.setImageResource(R.drawable.ic_flash_on)
    }

    override fun showFlashModeOff() {
        binding.flashButton.setImageResource(R.drawable.ic_flash_off)
    }

    override fun showFlash() {
        binding.flashButton.visibility = View.VISIBLE
    }

    override fun hideFlash() {
        binding.flashButton.visibility = View.GONE
    }

    private fun showInferenceSettingsAlertDialog() {
        // Any dialog already shown is dismissed first, so only one dialog is referenced by
        // alertDialog at a time.
        alertDialog?.dismiss()

        val dialogBinding = OpenCvSettingsAlertDialogBinding.inflate(LayoutInflater.from(requireActivity()))

        // Reads and writes the tuning fields of the shared OpenCvNativeBridge instance, so saved
        // values apply to all later detection and not only to this screen.
        with (OpenCvNativeBridge.instance) {

            dialogBinding.editTextEpsilonConstant.setText(EPSILON_CONSTANT.toString())
            dialogBinding.editTextCloseKernelSize.setText(CLOSE_KERNEL_SIZE.toString())
            dialogBinding.editTextCannyThresholdLow.setText(CANNY_THRESHOLD_LOW.toString())
            dialogBinding.editTextCannyThresholdHigh.setText(CANNY_THRESHOLD_HIGH.toString())
            dialogBinding.editTextCutoffThreshold.setText(CUTOFF_THRESHOLD.toString())
            dialogBinding.editTextTruncateThreshold.setText(TRUNCATE_THRESHOLD.toString())
            dialogBinding.editTextNormalizationMinValue.setText(NORMALIZATION_MIN_VALUE.toString())
            dialogBinding.editTextNormalizationMaxValue.setText(NORMALIZATION_MAX_VALUE.toString())
            dialogBinding.editTextBlurringKernelSize.setText(BLURRING_KERNEL_SIZE.toString())
            dialogBinding.editTextDownscaleImageSize.setText(DOWNSCALE_IMAGE_SIZE.toString())
            dialogBinding.editTextFirstMaxContours.setText(FIRST_MAX_CONTOURS.toString())

            dialogBinding.buttonSaveChanges.setOnClickListener {

                // Every field is parsed as a Double except FIRST_MAX_CONTOURS, which is parsed as
                // an Int. The fields are assigned one by one, so text that does not parse stops
                // the sequence: earlier fields are already changed and the dialog stays open.
                EPSILON_CONSTANT = dialogBinding.editTextEpsilonConstant.text.toString().toDouble()
                CLOSE_KERNEL_SIZE = dialogBinding.editTextCloseKernelSize.text.toString().toDouble()
                CANNY_THRESHOLD_LOW = dialogBinding.editTextCannyThresholdLow.text.toString().toDouble()
                CANNY_THRESHOLD_HIGH = dialogBinding.editTextCannyThresholdHigh.text.toString().toDouble()
                CUTOFF_THRESHOLD = dialogBinding.editTextCutoffThreshold.text.toString().toDouble()
                TRUNCATE_THRESHOLD = dialogBinding.editTextTruncateThreshold.text.toString().toDouble()
                NORMALIZATION_MIN_VALUE = dialogBinding.editTextNormalizationMinValue.text.toString().toDouble()
                NORMALIZATION_MAX_VALUE = dialogBinding.editTextNormalizationMaxValue.text.toString().toDouble()
                BLURRING_KERNEL_SIZE = dialogBinding.editTextBlurringKernelSize.text.toString().toDouble()
                DOWNSCALE_IMAGE_SIZE = dialogBinding.editTextDownscaleImageSize.text.toString().toDouble()
                FIRST_MAX_CONTOURS = dialogBinding.editTextFirstMaxContours.text.toString().toInt()

                alertDialog?.dismiss()

            }
            dialogBinding.buttonCancel.setOnClickListener {
                alertDialog?.dismiss()
            }

            // The wide dialog theme is applied, and then the width is forced to full after
            // create() and before show().
            alertDialog = AlertDialog.Builder(
                requireActivity(),
                R.style.MyAlertDialogTheme_Wide
            )
                .setView(dialogBinding.root)
                .create()
                .apply {
                    setAlertDialogWidthToFull(this, requireActivity())
                }

            alertDialog?.show()

        }
    }



    override fun onDestroyView() {
        super.onDestroyView()

        // Without this removal, a later back-stack change would run the listener and read a
        // binding that no longer exists.
        parentFragmentManager.removeOnBackStackChangedListener(onBackStackChangeListener)

        // Stops the camera executor owned by the scan surface view, so no more frames are
        // processed after the view is gone.
        binding.scanSurfaceView.cameraExecutor.shutdown()
    }

}

/*
 * Runs a document scan screen that gets a source image either from the camera or from a document
 * picker, then hands off to cropping. onCreateView clears or creates the scan cache directory,
 * fetches a target file into ScanTools.originalImageFile, and configures the scan surface to write
 * to it. Both the camera path (scanSurfacePictureTaken) and the picker path (onActivityResult) set
 * ScanTools.originalImageFile and then call startCroppingProcess, which pushes CropScanFragment
 * through the activity-scoped MainViewModel. A back stack listener restarts the surface when this
 * fragment becomes last again, and onDestroyView removes that listener.
 */
package com.seltemex.picturekeeperlibrary.documentScanner.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCameraScanBinding
import com.seltemex.picturekeeperlibrary.documentScanner.components.ScanSurfaceListener
import com.seltemex.picturekeeperlibrary.documentScanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.documentScanner.utils.DocumentScannerErrorModel.ErrorMessage.TAKE_IMAGE_FROM_GALLERY_ERROR
import com.seltemex.picturekeeperlibrary.documentScanner.utils.FileUriUtils
import com.seltemex.picturekeeperlibrary.documentScanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.documentScanner.utils.hide
import com.seltemex.picturekeeperlibrary.documentScanner.utils.show
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.io.FileNotFoundException
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_GALLERY_IN_CAMERA_SCAN_FRAGMENT

class CameraScanFragment : BaseFragment(), ScanSurfaceListener {
    private var _binding: FragmentCameraScanBinding? = null
    override var statusBarColor: Int = R.color.black
    override var isStatusBarColorLight: Boolean = false
    override var navigationBarColor: Int = R.color.black
    override var isNavigationBarColorLight: Boolean = false
    /**
     * Reading this before onCreateView assigns _binding throws NullPointerException.
     */
    private val binding: FragmentCameraScanBinding
        get() = _binding!!

    /**
     * Assigned in onCreateView and removed in onDestroyView, so onDestroyView depends on
     * onCreateView having run first.
     */
    private lateinit var onBackStackChangeListener: FragmentManager.OnBackStackChangedListener

    /**
     * Scoped to the host activity, so addFragment and removeCurrentFragment act on navigation
     * shared with other fragments.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Keeps the camera's target file so that scanSurfacePictureTaken can restore
     * ScanTools.originalImageFile after a picker result has replaced it.
     */
    private var cameraImageFile: File? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraScanBinding.inflate(inflater, container, false)

        // Later calls to System.loadLibrary with the same name in one process are ignored, so
        // recreating the view does not load the library twice.
        System.loadLibrary("opencv_java4")

        // Only direct children are deleted, and File.delete fails silently on a subdirectory that
        // is not empty. A missing directory is created so that files can later be written into it.
        if (ScanTools.scanCacheDir.exists()) {
            ScanTools.scanCacheDir.listFiles()?.forEach {
                it.delete()
            }
        } else {
            ScanTools.scanCacheDir.mkdirs()
        }

        ScanTools.originalImageFile = ScanTools.fetchOriginalScanImageFile()
        // The same File object is held in two places. A gallery pick can overwrite
        // ScanTools.originalImageFile, but this copy stays unchanged.
        cameraImageFile = ScanTools.originalImageFile
        binding.scanSurfaceView.setLifecycleOwner(this)
        binding.scanSurfaceView.setListener(this)
        // Throws if fetchOriginalScanImageFile returned null.
        binding.scanSurfaceView.setOriginalImageFile(ScanTools.originalImageFile!!)
        // With auto capture off, a picture is taken only when the capture button is tapped.
        binding.scanSurfaceView.setAutoCaptureOn(false)

        binding.cameraCaptureButton.setOnClickListener {
            binding.scanSurfaceView.takePicture()
        }

        binding.cancelButton.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.flashButton.setOnClickListener {
            switchFlashState()
        }

        binding.galleryButton.setOnClickListener {
            selectImageFromGallery()
        }

        // Fires on every back stack change in the parent manager. For example, popping
        // CropScanFragment leaves this fragment last, so the surface restarts. fragments.last()
        // throws if the list is empty.
        onBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
            val fragmentList = parentFragmentManager.fragments
            val currentFrag = fragmentList.last()
            if (currentFrag is CameraScanFragment) {
                binding.scanSurfaceView.start()
            }
        }

        parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener)

        return binding.root
    }

    private fun switchFlashState() {
        binding.scanSurfaceView.switchFlashState()
    }

    override fun showFlash() {
        binding.flashButton.show()
    }

    override fun hideFlash() {
        binding.flashButton.hide()
    }

    private fun selectImageFromGallery() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_GALLERY_IN_CAMERA_SCAN_FRAGMENT)
    }

    /**
     * Any failure on the picker path, whether a null Uri, an unresolved path or a
     * FileNotFoundException, is logged and routed to onError, which closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_GALLERY_IN_CAMERA_SCAN_FRAGMENT) {
            try {
                val selectedImage = data?.data
                selectedImage?.let {
                    val filePath = FileUriUtils.getRealPath(requireActivity(), selectedImage)
                    if (filePath != null) {
                        // The result of this call is discarded. The picked file then replaces
                        // originalImageFile, so cropping uses the picked image instead of the
                        // camera target.
                        ScanTools.fetchOriginalScanImageFile()
                        ScanTools.originalImageFile = File(filePath)
                        startCroppingProcess()
                    } else {
                        logMessage(
                            TAG,
                            TAKE_IMAGE_FROM_GALLERY_ERROR.error
                        )
                        onError(
                            DocumentScannerErrorModel(
                                TAKE_IMAGE_FROM_GALLERY_ERROR,
                                null
                            )
                        )
                    }
                } ?: run {
                    // Reached when the result Intent or its Uri is null.
                    logMessage(
                        TAG,
                        TAKE_IMAGE_FROM_GALLERY_ERROR.error
                    )
                    onError(
                        DocumentScannerErrorModel(
                            TAKE_IMAGE_FROM_GALLERY_ERROR,
                            null
                        )
                    )
                }
            } catch (exception: FileNotFoundException) {
                logMessage(
                    TAG,
                    "FileNotFoundException: ${exception.stackTraceToString()}"
                )
                onError(
                    DocumentScannerErrorModel(
                        TAKE_IMAGE_FROM_GALLERY_ERROR,
                        exception
                    )
                )
            }
        }
    }

    override fun scanSurfacePictureTaken() {
        // Restores the camera target in case an earlier gallery pick changed the shared field.
        ScanTools.originalImageFile = cameraImageFile
        startCroppingProcess()
    }

    private fun startCroppingProcess() {
        // On the camera path this is null only when cameraImageFile was null.
        if (ScanTools.originalImageFile == null) {
            logMessage(
                TAG,
                "originalImageFile is null, so we're not proceeding"
            )
            // Shows a message with a "GO BACK" action that removes this fragment. The screen stays
            // open until the action is tapped.
            showCafeBar(
                requireActivity(),
                binding.root,
                "Something went wrong. Please try again.",
                "GO BACK",
                -1
            ) {
                mainViewModel.removeCurrentFragment()
            }
        } else {
            mainViewModel.addFragment(CropScanFragment())
        }
    }

    override fun scanSurfaceShowProgress() {
        showProgressView()
    }

    override fun scanSurfaceHideProgress() {
        dismissProgressView()
    }

    /**
     * requireActivity throws once the fragment is detached, so errors that arrive after detachment
     * are dropped without a toast or navigation.
     */
    override fun onError(error: DocumentScannerErrorModel) {
        if (isAdded) {
            logMessage(
                TAG,
                "Error while scanning: $error with stack trace: ${error.throwable?.stackTraceToString()}"
            )
            Toast.makeText(
                requireActivity(), "Something went wrong during scanning.",
                Toast.LENGTH_SHORT
            ).show()
            mainViewModel.removeCurrentFragment()
        }
    }

    override fun showFlashModeOn() {
        binding.flashButton.setImageResource(R.drawable.ic_flash_on)
    }

    override fun showFlashModeOff() {
        binding.flashButton.setImageResource(R.drawable.ic_flash_off)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener so that later back stack changes do not call start() through a
        // binding whose view has been destroyed.
        parentFragmentManager.removeOnBackStackChangedListener(onBackStackChangeListener)
    }
}

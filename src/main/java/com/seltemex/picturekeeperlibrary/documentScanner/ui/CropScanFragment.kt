/*
 * Loads the original scan image named by ScanTools, shows a scaled preview with a polygon overlay
 * placed on the detected document edges, and turns the user's polygon into a perspective-cropped
 * file. onCreateView decodes and rotates the image into selectedImage, and a post on the holder
 * view defers initializeCropping until layout has given the views real sizes. On continue,
 * cacheCroppedImageFile maps the polygon corners from preview pixels back to full-image pixels and
 * has OpenCvNativeBridge produce the cropped bitmap. It stores the result in
 * ScanTools.croppedImageFile; a null file afterwards counts as failure, otherwise SaveScanFragment
 * is pushed.
 */
package com.seltemex.picturekeeperlibrary.documentScanner.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCropScanBinding
import com.seltemex.picturekeeperlibrary.documentScanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.documentScanner.utils.OpenCvNativeBridge
import com.seltemex.picturekeeperlibrary.documentScanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.documentScanner.utils.scaledBitmap
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import id.zelory.compressor.determineImageRotation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CropScanFragment : BaseFragment() {


    private var _binding: FragmentCropScanBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    // Image properties
    private var selectedImage: Bitmap? = null

    override var isStatusBarColorLight = false
    override var statusBarColor = R.color.black
    override var navigationBarColor = R.color.pk_off_white
    override var isNavigationBarColorLight = true

    internal val mainViewModel: MainViewModel by activityViewModels()

    private val nativeClass = OpenCvNativeBridge()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCropScanBinding.inflate(inflater, container, false)

        // ScanTools.originalImageFile must already be set when this view is created, or the !!
        // throws.
        val imgFile = ScanTools.originalImageFile!!

        val bitmap = BitmapFactory.decodeFile(imgFile.absolutePath)

        if (bitmap != null) {
            // Corrects the decoded bitmap for the image file's recorded orientation, so crop
            // coordinates refer to the upright picture.
            selectedImage = determineImageRotation(ScanTools.originalImageFile!!, bitmap)
        } else {
            // On a decode failure selectedImage stays null, so initializeCropping shows nothing
            // and a later continue also reports INVALID_IMAGE.
            logMessage(TAG, "INVALID_IMAGE error occurred in onCreateView().")
            errorOccurred(error = DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.INVALID_IMAGE))
        }

        /* The initializeCropping call needs to be done after the image view has been laid out, or it'll report a zero
        width and height.
        */
        binding.holderImageView.post {
            initializeCropping()
        }

        binding.buttonCancel.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonContinue.setOnClickListener {

            lifecycleScope.launch {
                // Cleared first so a file from an earlier crop can't be taken for success;
                // cacheCroppedImageFile leaves it null on every failure path.
                ScanTools.croppedImageFile = null
                cacheCroppedImageFile()
                withContext(Dispatchers.Main) {
                    // Runs after the suspend call returns, so this check sees the outcome of the
                    // crop.
                    if (ScanTools.croppedImageFile == null) {
                        logMessage(TAG, "croppedImageFile is null, so we're not proceeding")
                        errorOccurred(error = DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.INVALID_IMAGE))
                    } else {
                        mainViewModel.addFragment(SaveScanFragment())
                    }
                }
            }
        }

        return binding.root
    }

    private fun initializeCropping() {
        // The posted call can run after the fragment has lost its activity, so it stops there.
        if (activity == null) return

        selectedImage?.let { image ->
            if (image.width > 0 && image.height > 0 && binding.holderImageCrop.width > 0 && binding.holderImageCrop.height > 0) {

                // Scale image for preview display
                val scaledBitmap = scaledBitmap(image, binding.holderImageCrop.width, binding.holderImageCrop.height)

                // The preview's drawable now holds the scaled bitmap, so the detected edge points
                // are in preview-sized coordinates, which cacheCroppedImageFile later scales back
                // up.
                binding.imagePreview.setImageBitmap(scaledBitmap)

                // Get bitmap from the scaled image for processing edge detection
                val tempBitmap = (binding.imagePreview.drawable as BitmapDrawable).bitmap

                // Prepare edges for polygon crop view and set the points
                val pointsList: Map<Int, PointF> = getEdgePoints(tempBitmap)
                logMessage(TAG, "getEdgePoints() ends ${System.currentTimeMillis()}")
                // The map is expected to hold keys 0 to 3, which cacheCroppedImageFile reads with
                // getValue.
                binding.polygonView.points = pointsList
                binding.polygonView.visibility = View.VISIBLE
                // The overlay is sized to the preview plus this padding on each axis and centred,
                // e.g. a 600x800 preview with padding 40 gives a 640x840 overlay.
                val padding = resources.getDimension(R.dimen.zdc_polygon_dimens).toInt()

                // Set the mapping frame layout parameters so it matches the preview
                val layoutParams = FrameLayout.LayoutParams(tempBitmap.width + padding, tempBitmap.height + padding)
                layoutParams.gravity = Gravity.CENTER
                binding.polygonView.layoutParams = layoutParams

            }
        }
    }

    // Log the error, notify the user and reset the bottom navigation
    internal fun errorOccurred(error: DocumentScannerErrorModel) {
        // requireActivity would throw once the fragment is detached, so nothing is shown then.
        if (isAdded) {
            logMessage(TAG, "Error while scanning: $error with stack trace: ${error.throwable?.stackTraceToString()}")
            Toast.makeText(requireActivity(), "Something went wrong during scanning.", Toast.LENGTH_SHORT).show()

            (requireActivity() as MainActivity).setBottomNavigationViewIndex()
        }
    }

    // Get points of edges and determine whether they're within imageview's bounds
    private fun getEdgePoints(tempBitmap: Bitmap): Map<Int, PointF> {
        logMessage(TAG, "getEdgePoints() starts ${System.currentTimeMillis()}")
        // Native contour detection on the preview-sized bitmap, before the polygon view orders the
        // points and checks them against the bitmap's bounds.
        val pointFS = nativeClass.getContourEdgePoints(tempBitmap)
        return binding.polygonView.getOrderedValidEdgePoints(tempBitmap, pointFS)
    }

    // Crop the selected image to the polygon's corners and cache the result as a file
    internal suspend fun cacheCroppedImageFile() {

        selectedImage?.let { image ->

            try {

                logMessage(TAG, "cropImage() starts ${System.currentTimeMillis()}")
                val points = binding.polygonView.points
                // Ratios map preview pixels to full-image pixels, e.g. a 3000-wide image in a
                // 1000-wide preview gives xRatio 3, so x = 100 with padding 20 maps to (100 + 20)
                // * 3 = 360.
                val xRatio = image.width.toFloat() / binding.imagePreview.width
                val yRatio = image.height.toFloat() / binding.imagePreview.height

                // The point padding is added to each corner before scaling, matching the offset of
                // points inside the padded overlay.
                val padding = requireContext().resources.getDimension(R.dimen.zdc_point_padding).toInt()

                // getValue throws if any of keys 0 to 3 is missing; the catch below reports that
                // as CROPPING_FAILED.
                val x1 = (points.getValue(0).x + padding) * xRatio
                val x2 = (points.getValue(1).x + padding) * xRatio
                val x3 = (points.getValue(2).x + padding) * xRatio
                val x4 = (points.getValue(3).x + padding) * xRatio

                val y1 = (points.getValue(0).y + padding) * yRatio
                val y2 = (points.getValue(1).y + padding) * yRatio
                val y3 = (points.getValue(2).y + padding) * yRatio
                val y4 = (points.getValue(3).y + padding) * yRatio

                // The native crop and the file write run off the main thread.
                withContext(Dispatchers.IO) {

                    val scannedBitmap = nativeClass.getScannedBitmap(image, x1, y1, x2, y2, x3, y3, x4, y4)

                    // If the fragment has lost its activity, this cast throws and ends in the
                    // CROPPING_FAILED branch.
                    ScanTools.croppedImageFile = ScanTools.createCroppedImageFile(activity = activity as MainActivity, croppedImage = scannedBitmap)

                    logMessage(TAG, "cropImage() ends ${System.currentTimeMillis()}")

                }

            } catch (e: Exception) {
                // On this path croppedImageFile stays null, so the caller will also report
                // INVALID_IMAGE after this error.
                logMessage(TAG, DocumentScannerErrorModel.ErrorMessage.CROPPING_FAILED.error + " with stack trace: " + e.stackTraceToString())
                errorOccurred(error = DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.CROPPING_FAILED, e))
            }

        } ?: run {
            // Reached when the image never decoded, so there is nothing to crop.
            logMessage(TAG, "INVALID_IMAGE error occurred in cacheCroppedImageFile()")
            errorOccurred(error = DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.INVALID_IMAGE))
        }

    }
}

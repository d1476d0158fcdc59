/*
 * Shows a scanned photo, lays an adjustable four-corner polygon over it for each detected region,
 * and crops each polygon from the full-resolution image into temporary JPEG files. onCreateView
 * decodes ScanTools.originalImageFile into fullBitmap and posts initializeCropping, which runs
 * once the frame has been measured. initializeCropping maps detectedBoundingBoxes from
 * tensorImageSize space into preview pixels and seeds each PolygonView with contour corners from
 * the native bridge. On Continue, saveCroppedImageFilesToTempFolder maps the corners back to
 * full-resolution pixels and passes the files to SaveScanFragment. Failures go through
 * errorOccurred.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.Size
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
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components.PolygonView
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.DocumentScannerErrorModel.ErrorMessage
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.OpenCvNativeBridge
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.scaledBitmap
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import id.zelory.compressor.determineImageRotation

import java.io.File

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * detectedBoundingBoxes and tensorImageSize are lateinit and read in initializeCropping, so
 * whoever creates this fragment must assign both before its view is laid out.
 */
class CropScanFragment() : BaseFragment() {

    private var _binding: FragmentCropScanBinding? = null
    private val binding get() = _binding!!
    override var statusBarColor = R.color.black
    override var isStatusBarColorLight = false
    override var navigationBarColor = R.color.pk_off_white
    override var isNavigationBarColorLight = true
    internal val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Boxes start in tensorImageSize coordinates and are changed in place: the fallback box may be
     * appended and every box is rescaled to preview pixels.
     */
    lateinit var detectedBoundingBoxes: MutableList<RectF>
    lateinit var tensorImageSize: Size

    private val nativeClass = OpenCvNativeBridge.instance
    /**
     * Holds one view per bounding box, in box order; the index becomes part of each crop file's
     * name.
     */
    private val polygonViews: ArrayList<PolygonView> = ArrayList()
    private var fullBitmap: Bitmap? = null
    /**
     * Rebuilt on every Continue tap and handed by reference to SaveScanFragment.
     */
    internal val croppedImageFiles: MutableList<File> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentCropScanBinding.inflate(inflater, container, false)

        // decodeFile yields null for an unreadable file, which leaves fullBitmap null; the !!
        // throws if ScanTools.originalImageFile was never set.
        val tempBitmap = BitmapFactory.decodeFile(ScanTools.originalImageFile!!.absolutePath)
        if (tempBitmap != null) {
            // The Compressor helper applies the file's EXIF orientation, so the preview and the
            // crops use upright pixels.
            fullBitmap = determineImageRotation(ScanTools.originalImageFile!!, tempBitmap)
        } else {
            logMessage("INVALID_IMAGE error occurred in onCreateView().")
            // This screen is still being added here, and leaving for the home tab is another
            // fragment transaction: it runs once this one is done.
            binding.root.post { errorOccurred(DocumentScannerErrorModel(ErrorMessage.INVALID_IMAGE)) }
        }

        // Posted so that frameLayout has its measured width and height, which initializeCropping
        // needs for scaling.
        binding.frameLayout.post { initializeCropping() }

        binding.buttonCancel.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonContinue.setOnClickListener {
            // lifecycleScope launches on the main thread; only the native crop and the file write
            // move to IO inside the suspend call.
            lifecycleScope.launch {
                saveCroppedImageFilesToTempFolder()
                withContext(Dispatchers.Main) {
                    // Empty when there was no bitmap, no polygons, or any crop failed.
                    if (croppedImageFiles.isEmpty()) {
                        logMessage("croppedImageFiles is empty, so we're not proceeding")
                        errorOccurred(DocumentScannerErrorModel(ErrorMessage.INVALID_IMAGE))
                    } else {
                        val newFragment = SaveScanFragment()
                        newFragment.croppedImageFiles = croppedImageFiles
                        mainViewModel.addFragment(newFragment)
                    }
                }
            }
        }

        return binding.root
    }

    private fun initializeCropping() {
        // When decoding failed, no polygons are created, so a later Continue finds
        // croppedImageFiles empty and reports INVALID_IMAGE.
        if (activity == null || fullBitmap == null || fullBitmap!!.width <= 0 || fullBitmap!!.height <= 0) {
            return
        }
        binding.textViewProgress.apply {
            text = if (detectedBoundingBoxes.size <= 1) {
                "Adjust the border if needed"
            } else {
                "Adjust the borders if needed"
            }
        }
        val scaledBitmap = fullBitmap!!.scaledBitmap(binding.frameLayout.width, binding.frameLayout.height)
        binding.imagePreview.setImageBitmap(scaledBitmap)

        // Nothing detected: fall back to a centered default box
        if (detectedBoundingBoxes.isEmpty()) {
            // The default box covers the middle 60% of the width and 40% of the height, e.g.
            // 640x480 gives (128, 144, 512, 336).
            val predictedLeft = tensorImageSize.width * 0.2F
            val predictedTop = tensorImageSize.height * 0.3F
            val predictedRight = tensorImageSize.width * 0.8F
            val predictedBottom = tensorImageSize.height * 0.7F
            detectedBoundingBoxes.add(RectF(predictedLeft, predictedTop, predictedRight, predictedBottom))
        }

        // The smaller ratio maps tensor space onto the preview, e.g. a 1000x900 preview and
        // 640x480 tensor give min(1.5625, 1.875) = 1.5625.
        val scale = min(scaledBitmap.width * 1f / tensorImageSize.width, scaledBitmap.height * 1f / tensorImageSize.height)

        detectedBoundingBoxes.forEach { boundingBox ->
            boundingBox.left *= scale
            boundingBox.top *= scale
            boundingBox.right *= scale
            boundingBox.bottom *= scale
            // Cuts the box region out of the preview bitmap for edge detection; createBitmap
            // throws if the scaled box reaches past the bitmap's edges.
            val tempBitmap = Bitmap.createBitmap(scaledBitmap, boundingBox.left.toInt(), boundingBox.top.toInt(), boundingBox.width().toInt(), boundingBox.height().toInt())
            // A touch reported with index 0 or 2 shows the magnifier and hides the controls; any
            // other index hides the magnifier and brings the controls back.
            val polygonView = PolygonView(requireActivity()) { index, touchPoint ->
                when (index) {
                    0, 2 -> {
                        binding.cardViewZoomer.visibility = View.VISIBLE
                        binding.buttonCancel.visibility = View.GONE
                        binding.buttonContinue.visibility = View.GONE
                        binding.textViewProgress.visibility = View.GONE
                        drawZoomer(touchPoint.x, touchPoint.y)
                    }
                    else -> {
                        binding.cardViewZoomer.visibility = View.GONE
                        binding.buttonCancel.visibility = View.VISIBLE
                        binding.buttonContinue.visibility = View.VISIBLE
                        binding.textViewProgress.visibility = View.VISIBLE
                    }
                }
            }
            // Seeds the draggable corners with detected edges, already shifted into preview
            // coordinates.
            polygonView.points = getOrderedEdgePoints(tempBitmap, boundingBox, polygonView)
            val padding = resources.getDimension(R.dimen.zdc_polygon_dimens).toInt()
            // Sized to the preview bitmap plus the polygon padding and centered, so the overlay
            // lines up with the centered preview.
            val polygonLayoutParams = FrameLayout.LayoutParams(scaledBitmap.width + padding, scaledBitmap.height + padding)
            polygonLayoutParams.gravity = Gravity.CENTER
            polygonView.layoutParams = polygonLayoutParams
            binding.frameLayout.addView(polygonView)
            polygonViews.add(polygonView)
        }
    }

    internal fun errorOccurred(error: DocumentScannerErrorModel) {
        // Called from posted runnables and coroutines that can finish after detach; without this
        // check, requireActivity would throw.
        if (isAdded) {
            logMessage("Error while scanning: $error with stack trace: ${error.throwable?.stackTraceToString()}")
            Toast.makeText(requireActivity(), "Something went wrong during scanning.", Toast.LENGTH_SHORT).show()
            val activity = requireActivity() as MainActivity
            // The cast throws if the host is not MainActivity.
            activity.setBottomNavigationViewIndex()
        }
    }

    /** Get the ordered edge points of the cropped region, shifted by the bounding box offset **/
    private fun getOrderedEdgePoints(tempBitmap: Bitmap, rectF: RectF, polygonView: PolygonView): Map<Int, PointF> {
        logMessage("getOrderedEdgePoints() starts: ${System.currentTimeMillis()}")
        // Edges are found in the cropped bitmap, so the points are relative to the box; the loop
        // shifts them, e.g. (10, 20) in a box at left 100, top 50 becomes (110, 70).
        val pointFs = polygonView.getOrderedValidEdgePoints(tempBitmap, nativeClass.getContourEdgePoints(tempBitmap))
        pointFs.values.forEach {
            it.x += rectF.left
            it.y += rectF.top
        }
        logMessage("getOrderedEdgePoints() ends: ${System.currentTimeMillis()}")
        return pointFs
    }

    /** Crop image and save to file **/
    private suspend fun saveCroppedImageFilesToTempFolder() {
        if (fullBitmap == null) {
            logMessage("INVALID_IMAGE error occurred in cacheCroppedImageFiles()")
            errorOccurred(DocumentScannerErrorModel(ErrorMessage.INVALID_IMAGE))
            return
        }

        withContext(Dispatchers.Main) {
            showProgressView()
        }

        logMessage("saveCroppedImageFilesToTempFolder() starts: ${System.currentTimeMillis()}")
        ScanTools.reinitializeScanDir()
        // Cleared so that tapping Continue again does not add to the files from an earlier
        // attempt.
        croppedImageFiles.clear()
        var cropFailed = false

        // Crop and transform Bitmap according to PointFs
        polygonViews.forEachIndexed { index, polygonView ->
            try {
                val points = polygonView.points
                // The ratios scale view pixels up to full-resolution pixels, e.g. a 4000x3000
                // bitmap in a 1000x750 preview gives 4.0; corner (100, 50) with padding 12 maps to
                // (448, 248).
                val xRatio = fullBitmap!!.width.toFloat() / binding.imagePreview.width
                val yRatio = fullBitmap!!.height.toFloat() / binding.imagePreview.height
                val padding = requireContext().resources.getDimension(R.dimen.zdc_point_padding).toInt()
                // getValue throws if a corner key from 0 to 3 is missing; the catch below reports
                // that as CROPPING_FAILED.
                val x1 = (points.getValue(0).x + padding) * xRatio
                val x2 = (points.getValue(1).x + padding) * xRatio
                val x3 = (points.getValue(2).x + padding) * xRatio
                val x4 = (points.getValue(3).x + padding) * xRatio
                val y1 = (points.getValue(0).y + padding) * yRatio
                val y2 = (points.getValue(1).y + padding) * yRatio
                val y3 = (points.getValue(2).y + padding) * yRatio
                val y4 = (points.getValue(3).y + padding) * yRatio

                // Cropping Bitmap according to PointFs
                withContext(Dispatchers.IO) {
                    // Corners are passed in key order 0 to 3 as x/y pairs.
                    val scannedBitmap = nativeClass.getScannedBitmap(fullBitmap!!, x1, y1, x2, y2, x3, y3, x4, y4)
                    croppedImageFiles.add(ScanTools.createCroppedImageFile(scannedBitmap, "crop_temp_file_${index}.jpg", 100))
                }
            } catch (throwable: Throwable) {
                cropFailed = true
                logMessage("${ErrorMessage.CROPPING_FAILED.error} with stack trace: ${throwable.stackTraceToString()}")
                errorOccurred(DocumentScannerErrorModel(ErrorMessage.CROPPING_FAILED, throwable))
            }
        }
        // An empty list makes the Continue handler report INVALID_IMAGE, after CROPPING_FAILED has
        // already been reported here.
        if (cropFailed) {
            croppedImageFiles.clear()
        }

        withContext(Dispatchers.Main) {
            dismissProgressView()
            logMessage("saveCroppedImageFilesToTempFolder() ends: ${System.currentTimeMillis()}")
        }
    }

    /**
     * Renders the whole frame into a zoomer-sized bitmap, shifted so the touched point lands at
     * the zoomer's center.
     */
    private fun drawZoomer(touchPointX: Float, touchPointY: Float): Bitmap {
        val bitmap = Bitmap.createBitmap(binding.cardViewZoomer.width, binding.cardViewZoomer.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // dx and dy are the offsets of the centered preview inside the frame, since touch points
        // are relative to the image.
        val dx = (binding.frameLayout.width - binding.imagePreview.width) / 2
        val dy = (binding.frameLayout.height - binding.imagePreview.height) / 2
        val padding = resources.getDimension(R.dimen.zdc_point_padding).toInt()
        // e.g. a 200x200 zoomer, touch (300, 400), dx 0, dy 100 and padding 12 give
        // translate(-212, -412).
        canvas.translate(-touchPointX - dx - padding + binding.cardViewZoomer.width / 2, -touchPointY - dy - padding + binding.cardViewZoomer.height / 2)
        binding.frameLayout.draw(canvas)
        binding.imageViewZoomer.setImageBitmap(bitmap)
        return bitmap
    }

}

/*
 * Shows a CameraX preview with an overlay and, for each analysis frame, runs a MediaPipe object
 * detector to find document bounding boxes, optionally refined into quadrilateral contours through
 * the OpenCV bridge. Construction inflates the layout and builds the detector, and only if that
 * succeeds does it create the analysis executor and schedule camera binding. Frames go from the
 * single analysis thread through fetchBoundingBoxes and fetchContoursForEachBoundingBox, then back
 * to the UI thread to update the overlay unless a capture is in progress. takePicture saves a
 * photo to originalImageFile, reruns detection on it at the last frame's size and hands the boxes
 * to listener. listener and lifecycleOwner must be assigned right after construction, because the
 * constructor already schedules setup code that reads them.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.components.containers.Detection
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.core.Delegate
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.objectdetector.ObjectDetector
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.OpenCvNativeBridge
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.imageProxyToBitmap
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.rotateBitmap
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.utils.toMat
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import org.opencv.core.MatOfPoint2f
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** This custom FrameLayout subclass handles rendering the preview view and the scan overlay */
class ScanSurfaceView : FrameLayout {
    /**
     * MIN_PREVIEW_PADDING is in pixels of the rotated frame, so boxes closer than 2 px to any edge
     * are dropped. MIN_PERCENT_OF_PREVIEW_LENGTH sets the smallest accepted box side as a fraction
     * of frame width: a 480 px wide frame needs sides of at least 24 px.
     */
    companion object {
        private const val MIN_PREVIEW_PADDING = 2
        private const val MIN_PERCENT_OF_PREVIEW_LENGTH = 0.05
        private const val OBJECT_DETECTOR_THRESHOLD = 0.5F
        private const val OBJECT_DETECTOR_MAX_RESULTS = 10
        private const val OBJECT_DETECTOR_NUM_THREADS = 2
    }

    /**
     * Each constructor creates cameraExecutor and starts camera setup only when the detector was
     * built; otherwise the executor stays uninitialized and isTFLiteModelReady stays false, so a
     * later setUpCamera call returns early.
     */
    constructor(context: Context) : super(context) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val root: View = inflater.inflate(R.layout.scan_surface_view, this, true)

        previewView = root.findViewById(R.id.previewView)
        scanOverlayView = root.findViewById(R.id.scanOverlayView)
        testImageView = root.findViewById(R.id.imageView_test)

        setupObjectDetector()
        if (objectDetector != null) {
            isTFLiteModelReady = true
            cameraExecutor = Executors.newSingleThreadExecutor()
            setUpCamera()
        }
    }

    /**
     * Same startup sequence as the single-argument constructor, used when the view is inflated
     * from XML.
     */
    constructor(
        context: Context,
        attributeSet: AttributeSet
    ) : super(context, attributeSet) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val root: View = inflater.inflate(R.layout.scan_surface_view, this, true)

        previewView = root.findViewById(R.id.previewView)
        scanOverlayView = root.findViewById(R.id.scanOverlayView)
        testImageView = root.findViewById(R.id.imageView_test)

        setupObjectDetector()
        if (objectDetector != null) {
            isTFLiteModelReady = true
            cameraExecutor = Executors.newSingleThreadExecutor()
            setUpCamera()
        }
    }

    /**
     * Same startup sequence again, also passing the style attribute to FrameLayout.
     */
    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val root: View = inflater.inflate(R.layout.scan_surface_view, this, true)

        previewView = root.findViewById(R.id.previewView)
        scanOverlayView = root.findViewById(R.id.scanOverlayView)
        testImageView = root.findViewById(R.id.imageView_test)

        setupObjectDetector()
        if (objectDetector != null) {
            isTFLiteModelReady = true
            cameraExecutor = Executors.newSingleThreadExecutor()
            setUpCamera()
        }
    }

    /**
     * Set by takePicture and cleared 1.5 s after the photo is saved; while it is true, analysis
     * results are not pushed to the overlay, so the boxes stay frozen.
     */
    private var isCapturing = false
    private var isFlashEnabled = false
    private val nativeClass = OpenCvNativeBridge.instance
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Latest analysis frame, written on the executor thread and read inside runOnUiThread blocks
     * for the test image.
     */
    private var bitmapBuffer: Bitmap? = null
    private var objectDetector: ObjectDetector? = null
    /**
     * Counts analyzed frames so that timing is logged on frames 0, 100, 200 and so on.
     */
    private var inferenceCount = 0
    private var isTFLiteModelReady: Boolean = false
    private lateinit var previewView: PreviewView

    lateinit var cameraExecutor: ExecutorService
    lateinit var listener: ScanSurfaceListener
    lateinit var lifecycleOwner: LifecycleOwner
    lateinit var originalImageFile: File
    lateinit var scanOverlayView: ScanOverlayView
    /**
     * Rewritten on every fetchBoundingBoxes call with the rotated frame size; the overlay and
     * takePicture read it, so takePicture needs at least one analyzed frame first.
     */
    lateinit var tensorImageSize: Size
    lateinit var testImageView: ImageView

    /**
     * Values 1 and 2 add contour detection for each box; any other value gives boxes only and an
     * empty edge list.
     */
    var inferenceViewMode = 0

    /**
     * On any failure objectDetector stays null, and the toast and log are posted only when the
     * context is an Activity.
     */
    private fun setupObjectDetector() {
        try {
            // To run in GPU mode, change the following line to Delegate.GPU
            val delegate: Delegate = Delegate.CPU

            val baseOptions: BaseOptions = BaseOptions.builder()
                .setModelAssetPath("tflite/final_batch_scanning_model_with_metadata.tflite")
                .setDelegate(delegate)
                .build()

            val options: ObjectDetector.ObjectDetectorOptions =
                ObjectDetector.ObjectDetectorOptions.builder()
                    .setBaseOptions(baseOptions)
                    .setScoreThreshold(OBJECT_DETECTOR_THRESHOLD)
                    .setMaxResults(OBJECT_DETECTOR_MAX_RESULTS)
                    .setRunningMode(RunningMode.IMAGE)
                    .build()

            objectDetector = ObjectDetector.createFromOptions(context, options)
        } catch (exception: Exception) {
            (context as? Activity)?.runOnUiThread {
                Toast.makeText(context, "Object detector failed to initialize", Toast.LENGTH_SHORT)
                    .show()
                logMessage("Object detector failed to initialize: " + exception.stackTraceToString())
            }
        }
    }

    /**
     * Posting to previewView defers work until the view is laid out, so previewView.display, which
     * bindCameraUseCases uses for rotation, is available. The provider future completes on the
     * main executor; errors thrown while binding or checking flash go to listener.onError.
     */
    fun setUpCamera() {
        if (!isTFLiteModelReady) {
            logMessage("TFLite model not yet ready")
            return
        }
        previewView.post {
            // Measure newly laid out PreviewView
            previewView.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            // CameraProvider
            val cameraProviderFuture =
                ProcessCameraProvider.getInstance(context)

            cameraProviderFuture.addListener(
                {
                    // CameraProvider
                    cameraProvider = cameraProviderFuture.get()

                    // Build and bind the camera use cases
                    try {
                        bindCameraUseCases()
                        checkIfFlashIsPresent()
                    } catch (exception: Exception) {
                        val errorMessage = DocumentScannerErrorModel.ErrorMessage.CAMERA_USE_CASE_BINDING_FAILED.error
                        logMessage("$errorMessage${exception.stackTraceToString()}")
                        listener.onError(
                            DocumentScannerErrorModel(
                                DocumentScannerErrorModel.ErrorMessage.CAMERA_USE_CASE_BINDING_FAILED,
                                exception
                            )
                        )
                    }
                },
                ContextCompat.getMainExecutor(context)
            )
        }
    }

    /**
     * Builds preview and analysis use cases at 4:3 and binds them with a fresh capture use case.
     * STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while one is still being analyzed, so
     * detection time caps the overlay update rate.
     */
    private fun bindCameraUseCases() {
        // Preview, 4:3 ratio
        preview = Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setTargetRotation(previewView.display.rotation)
                .build()

        // ImageAnalysis
        imageAnalyzer =
            ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setTargetRotation(previewView.display.rotation)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build().also { imageAnalysis ->
                    imageAnalysis.setAnalyzer(cameraExecutor) { imageProxy ->
                        if (bitmapBuffer == null) {
                            bitmapBuffer = Bitmap.createBitmap(
                                imageProxy.width,
                                imageProxy.height,
                                Bitmap.Config.ARGB_8888
                            )
                        }
                        // use closes the ImageProxy when the block ends; CameraX sends no further
                        // frames until the current one is closed.
                        imageProxy.use {
                            val frameBitmap = imageProxyToBitmap(imageProxy)
                            if (frameBitmap == null) {
                                (context as? Activity)?.runOnUiThread {
                                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
                                    logMessage("Result of imageProxyToBitmap() was null")
                                }
                            } else {
                                bitmapBuffer = frameBitmap
                                // The rotation is stored in shared ScanTools state, which
                                // fetchBoundingBoxes reads to rotate the frame before detection.
                                ScanTools.imageRotation = imageProxy.imageInfo.rotationDegrees
                                val startTime = SystemClock.uptimeMillis()

                                val rectangleCoordinateList = fetchBoundingBoxes(bitmapBuffer!!)
                                val rectangleMidTime = SystemClock.uptimeMillis()
                                val edgeList = when (inferenceViewMode) {
                                    // Contours depend on the box list, so box detection must run
                                    // first; the two timestamps split the total time into a box
                                    // phase and a contour phase.
                                    1, 2 -> fetchContoursForEachBoundingBox(bitmapBuffer!!, rectangleCoordinateList)
                                    else -> emptyList()
                                }
                                val endTime = SystemClock.uptimeMillis()
                                val rectangleMs = rectangleMidTime - startTime
                                val contourMs = endTime - rectangleMidTime
                                if (inferenceCount % 100 == 0) {
                                    logMessage("Bounding box detection time: $rectangleMs ms. Contour detection time: $contourMs ms")
                                }
                                inferenceCount++

                                // Update UI after every model result is ready
                                (context as? Activity)?.runOnUiThread {
                                    // When the test view is visible, it shows the Canny edge
                                    // bitmap of the current frame, rotated 90 degrees for display.
                                    if (testImageView.visibility == View.VISIBLE) {
                                        testImageView.setImageBitmap(
                                            rotateBitmap(nativeClass.fetchCannyBitmap(toMat(bitmapBuffer!!)), 90)
                                        )
                                    }
                                    if (!isCapturing) {
                                        // The overlay receives the rotated frame size so it can
                                        // scale box coordinates from detector space into view
                                        // space.
                                        scanOverlayView.setScanResults(
                                            rectangleCoordinateList,
                                            edgeList,
                                            tensorImageSize.width,
                                            tensorImageSize.height
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

        // Must unbind the use-cases before rebinding them
        cameraProvider!!.unbindAll()
        // camera is cleared before binding, so if binding fails it stays null.
        camera = null
        // The capture use case is rebuilt so that it takes the current flashMode.
        setImageCapture()

        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider!!.bindToLifecycle(
                lifecycleOwner,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageAnalyzer,
                imageCapture
            )

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(previewView.surfaceProvider)
        } catch (exception: Exception) {
            // A binding failure here is logged and rethrown so that the caller's try block
            // reports it to listener.onError.
            logMessage("Use case binding failed: " + exception.stackTraceToString())
            throw exception
        }
    }

    /**
     * Flash mode is fixed when an ImageCapture is built, so a mode change requires a new instance.
     * Any bound old instance is unbound first, and the caller must bind the new one.
     */
    private fun setImageCapture() {
        if (imageCapture != null && cameraProvider != null && cameraProvider!!.isBound(imageCapture!!)) {
            cameraProvider?.unbind(imageCapture)
        }
        imageCapture = null
         imageCapture = ImageCapture.Builder().setFlashMode(flashMode).build()
    }

    /**
     * Runs detection on the frame rotated by ScanTools.imageRotation, so the returned boxes are in
     * upright coordinates. Boxes that touch the border are discarded, then boxes that are too
     * small, then overlapping boxes are pruned. Example: for a 480x640 rotated frame a box is kept
     * only if left and top exceed 2, right is below 478, bottom is below 638, and both its width
     * and height are at least 24. Both sides are measured against width.
     */
    private fun fetchBoundingBoxes(overallBitmap: Bitmap): List<Detection> {
        if (objectDetector == null) {
            logMessage("Object detector is not initialized yet in fetchBoundingBoxes().")
            return emptyList()
        }

        // Detection runs on a rotated copy, and tensorImageSize records that copy's dimensions,
        // not those of the input bitmap.
        val rotatedOverallBitmap = rotateBitmap(overallBitmap, ScanTools.imageRotation)
        tensorImageSize = Size(rotatedOverallBitmap.width, rotatedOverallBitmap.height)
        val image = BitmapImageBuilder(rotatedOverallBitmap).build()

        val results = objectDetector!!.detect(image)
        return results.detections()
            .filter { detection: Detection ->
                detection.boundingBox().run {
                    left > MIN_PREVIEW_PADDING &&
                            top > MIN_PREVIEW_PADDING &&
                            right < rotatedOverallBitmap.width - MIN_PREVIEW_PADDING &&
                            bottom < rotatedOverallBitmap.height - MIN_PREVIEW_PADDING
                }
            }.filter { detection: Detection ->
                detection.boundingBox().run {
                    rotatedOverallBitmap.width * MIN_PERCENT_OF_PREVIEW_LENGTH <= right - left &&
                            rotatedOverallBitmap.width * MIN_PERCENT_OF_PREVIEW_LENGTH <= bottom - top
                }
            }.let { ScanTools.removeOverlappingBoundingBoxes(it) }
    }

    /**
     * Returns one entry per detection, in the same order, so index i pairs with rectangle i in the
     * overlay. An entry is null when no quadrilateral was found or native detection threw. Each
     * crop is cut from a copy of the frame rotated by ScanTools.imageRotation.
     */
    private fun fetchContoursForEachBoundingBox(
        fullBitmap: Bitmap,
        objectDetectorResults: List<Detection>
    ): List<MatOfPoint2f?> {
        // An empty detection list returns an empty list without rotating or cropping anything.
        if (objectDetectorResults.isNotEmpty()) {
            val contourList = mutableListOf<MatOfPoint2f?>()
            objectDetectorResults.forEach { detection ->
                detection.boundingBox().run {
                    val croppedBitmap = Bitmap.createBitmap(
                        rotateBitmap(fullBitmap, ScanTools.imageRotation),
                        left.toInt(),
                        top.toInt(),
                        width().toInt(),
                        height().toInt()
                    )
                    val detectedContour: MatOfPoint2f? =
                        try {
                            val quadrilateral = nativeClass.detectLargestQuadrilateral(croppedBitmap)
                            quadrilateral?.contour
                        } catch (e: Exception) {
                            logMessage("Error while detecting contour: " + e.stackTraceToString())
                            null
                        }
                    contourList.add(detectedContour)
                }
            }
            return contourList
        }
        return emptyList()
    }

    /**
     * Shows progress and freezes the overlay, then saves the full-resolution photo to
     * originalImageFile; callbacks run on the main thread. If imageCapture is null, the method
     * returns before those first two steps.
     */
    fun takePicture() {
        logMessage("takePicture() starts: ${System.currentTimeMillis()}")
        val localImageCapture = imageCapture ?: return
        listener.scanSurfaceShowProgress()
        isCapturing = true
        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(originalImageFile).build()

        // Set up image capture listener, which is triggered after photo has been taken
        localImageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    listener.scanSurfaceHideProgress()
                    val errorMessage = DocumentScannerErrorModel.ErrorMessage.PHOTO_CAPTURE_FAILED.error
                    logMessage("$errorMessage: ${exception.stackTraceToString()}")
                    listener.onError(
                        DocumentScannerErrorModel(
                            DocumentScannerErrorModel.ErrorMessage.PHOTO_CAPTURE_FAILED,
                            exception
                        )
                    )
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    listener.scanSurfaceHideProgress()
                    cameraExecutor.execute {
                    val fullBitmap = BitmapFactory.decodeFile(originalImageFile.absolutePath)
                    // The photo is scaled to tensorImageSize with width and height swapped: a
                    // 480x640 size gives a 640x480 bitmap, which fetchBoundingBoxes then rotates
                    // back to upright. This keeps the returned boxes in the same coordinate space
                    // as the live overlay.
                    val downscaledBitmap = Bitmap.createScaledBitmap(fullBitmap!!, tensorImageSize.height, tensorImageSize.width, true)
                    val boundingBoxList = fetchBoundingBoxes(downscaledBitmap)

                    post {
                    listener.scanSurfacePictureTaken(boundingBoxList)
                    // The overlay stays frozen for 1500 ms after the save so the user sees the
                    // captured boxes.
                    postDelayed(
                        {
                            isCapturing = false // Reset flag
                        },
                        1500
                    ) // 1.5-second freeze

                    // Unbinding stops preview and analysis after the capture; setUpCamera must run
                    // again to resume the live feed.
                    cameraProvider?.unbindAll()
                    logMessage("takePicture() ends: ${System.currentTimeMillis()}")
                    }
                    }
                }
            })
    }

    /**
     * Asks listener to show the flash control only when a bound camera reports a flash unit; a
     * null camera hides it.
     */
    private fun checkIfFlashIsPresent() {
        if (camera?.cameraInfo?.hasFlashUnit() == true) {
            listener.showFlash()
        } else {
            listener.hideFlash()
        }
    }

    /**
     * Toggles the flash flag, updates the listener's icon and rebuilds the capture use case with
     * the new mode. Only the new capture use case is bound, because setImageCapture unbinds just
     * the old capture and leaves preview and analysis running. cameraProvider must already be set,
     * so this only works once camera setup has finished.
     */
    fun switchFlashState() {
        isFlashEnabled = !isFlashEnabled
        flashMode = if (isFlashEnabled) {
            listener.showFlashModeOn()
            ImageCapture.FLASH_MODE_ON
        } else {
            listener.showFlashModeOff()
            ImageCapture.FLASH_MODE_OFF
        }
        setImageCapture()
        camera = cameraProvider!!.bindToLifecycle(
            lifecycleOwner,
            CameraSelector.DEFAULT_BACK_CAMERA,
            imageCapture
        )
    }
}

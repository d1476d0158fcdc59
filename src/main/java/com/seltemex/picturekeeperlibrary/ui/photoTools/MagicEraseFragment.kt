/*
 * Magic erase: the user brushes over something in a photo and the AI photo tools service removes
 * it, filling the area in from its surroundings. The photo arrives as a SwipeableAsset in the
 * "dataForMagicEraseFragment" fragment result and is shown in a DoodleView with the brush pen;
 * the brush strokes (with undo and redo) become the mask sent to the service. The one button at
 * the bottom erases, retries a failed erase, or saves the erased photo to the drive beside the
 * original.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentMagicEraseBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.network.photoToolsApi.PhotoToolsApi
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.ImageZoomState
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleColor
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleOnTouchGestureListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodlePen
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleShape
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleTouchDetector
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.IDoodleListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.showQuotaExceededDialog
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_PHOTO_TOOL_USED
import com.seltemex.picturekeeperlibrary.utils.logging.PARAM_PHOTO_TOOL_USED_NAME
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MagicEraseFragment : BaseFragment(), BackupCopierInterface {

    private var _binding: FragmentMagicEraseBinding? = null
    /** Valid from onCreateView until onDestroyView. */
    private val binding get() = _binding!!

    override var isStatusBarColorLight: Boolean = false
    override var statusBarColor = R.color.black
    override var navigationBarColor = R.color.black
    override var isNavigationBarColorLight: Boolean = false
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    private val mainViewModel: MainViewModel by activityViewModels()

    private lateinit var doodleView: DoodleView
    private lateinit var touchGestureListener: DoodleOnTouchGestureListener

    /**
     * False until the DoodleView's onReady; the buttons do nothing before, and again after
     * onDestroyView.
     */
    private var isDoodleViewInitialized = false

    /** Filled from the fragment result; saving needs its relative path. */
    private lateinit var originalSwipeableAsset: SwipeableAsset
    private var imageZoomState: ImageZoomState? = null

    /** The erase request in flight, which Cancel stops; null when none is. */
    private var eraseJob: Job? = null
    /** The last erase failed, so the button retries it. */
    private var lastEraseFailed = false
    /** At least one erase came back, so there is something to save (or lose). */
    private var photoHasBeenErased = false

    /**
     * Brush size in DoodleView units (times doodleView.unitSize for picture pixels). Larger than
     * the editor's paint brush: it covers whole objects.
     */
    private var brushSize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMagicEraseBinding.inflate(inflater, container, false)

        logAnalyticsEvent(EVENT_PHOTO_TOOL_USED, Bundle().apply {
            putString(PARAM_PHOTO_TOOL_USED_NAME, PhotoToolOperation.MAGIC_ERASE.name)
        })

        binding.buttonClose.setOnClickListener { showSaveChangesAlertDialogOrGoBack() }
        binding.buttonDiscard.setOnClickListener { goBack() }

        binding.buttonUndo.setOnClickListener {
            if (!isDoodleViewInitialized || eraseJob != null) return@setOnClickListener
            if (doodleView.itemCount > 0) doodleView.undo(1)
            updateButtons()
        }

        binding.buttonRedo.setOnClickListener {
            if (!isDoodleViewInitialized || eraseJob != null) return@setOnClickListener
            if (doodleView.redoItemCount > 0) doodleView.redo(1)
            updateButtons()
        }

        binding.buttonBrushSize.setOnClickListener { showBrushSizeBalloon(it) }

        binding.buttonEraseRetryOrSave.setOnClickListener {
            if (!isDoodleViewInitialized || eraseJob != null) return@setOnClickListener
            when {
                doodleView.itemCount > 0 -> erase()
                photoHasBeenErased -> saveToDrive()
            }
        }

        binding.buttonCancel.setOnClickListener {
            eraseJob?.cancel()
        }

        setFragmentResultListener("dataForMagicEraseFragment") { _, bundle ->
            if (activity == null) return@setFragmentResultListener
            originalSwipeableAsset = BundleCompat.getParcelable(bundle, "originalSwipeableAsset", SwipeableAsset::class.java)!!
            imageZoomState = BundleCompat.getParcelable(bundle, "imageZoomState", ImageZoomState::class.java)
            logMessage("MagicEraseFragment opened with file at path: ${originalSwipeableAsset.relativePath}")
            lifecycleScope.launch(Dispatchers.IO) { fetchInitialBitmap() }
        }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showSaveChangesAlertDialogOrGoBack()
            }
        })

        updateButtons()
        return binding.root
    }

    /** Decodes the photo upright; on failure the user is told and taken back. */
    private suspend fun fetchInitialBitmap() {
        val bitmap = fetchPhotoToolOriginalOrGoBack(originalSwipeableAsset, "magic erase", ::goBack) ?: return
        withContext(Dispatchers.Main) {
            if (_binding == null) return@withContext
            initializeDoodleView(bitmap)
        }
    }

    /**
     * The DoodleView with the brush pen: a one-finger drag paints a translucent stroke over what
     * is to go, and the magnifier shows the spot under the finger while it paints.
     */
    private fun initializeDoodleView(bitmap: Bitmap) {
        doodleView = DoodleView(requireActivity(), bitmap, false, 1f, object : IDoodleListener {
            override fun onReady(doodle: IDoodle?) {
                isDoodleViewInitialized = true
                touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
                applyImageZoomState()
                doodleView.setSize(brushSize.toFloat() * doodleView.unitSize)
                updateButtons()
            }

            override fun onSaved(doodle: IDoodle?, bitmap: Bitmap?) {}
        })

        touchGestureListener = object : DoodleOnTouchGestureListener(doodleView, null) {
            override fun onScrollBegin(e: MotionEvent?) {
                super.onScrollBegin(e)
                binding.cardViewZoomer.visibility = View.VISIBLE
                e?.let { drawZoomer(it.x, it.y) }
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                drawZoomer(e2.x, e2.y)
                return super.onScroll(e1, e2, distanceX, distanceY)
            }

            override fun onScrollEnd(e: MotionEvent?) {
                super.onScrollEnd(e)
                binding.cardViewZoomer.visibility = View.INVISIBLE
                updateButtons()
            }
        }

        doodleView.setDefaultTouchDetector(DoodleTouchDetector(requireActivity(), touchGestureListener))
        doodleView.setPen(DoodlePen.BRUSH)
        doodleView.setShape(DoodleShape.HAND_WRITE)
        doodleView.setColor(DoodleColor(BRUSH_COLOR))
        doodleView.id = View.generateViewId()

        binding.doodleContainer.removeAllViews()
        binding.doodleContainer.addView(doodleView)
    }

    /**
     * Frames the photo as the screen it came from had it: zoomed by imageZoomState.zoom around the
     * point (scrollX, scrollY), given as fractions of the photo, which lands in the view's centre.
     */
    private fun applyImageZoomState() {
        val zoomState = imageZoomState ?: return
        if (zoomState.zoom <= 1f) return
        // Where the point is on screen now, from the view-to-picture mapping (linear in x and y).
        val pictureX = zoomState.scrollX * doodleView.bitmap.width
        val pictureY = zoomState.scrollY * doodleView.bitmap.height
        val pixelsPerPictureX = 1f / (doodleView.toX(1f) - doodleView.toX(0f))
        val pixelsPerPictureY = 1f / (doodleView.toY(1f) - doodleView.toY(0f))
        val viewX = (pictureX - doodleView.toX(0f)) * pixelsPerPictureX
        val viewY = (pictureY - doodleView.toY(0f)) * pixelsPerPictureY
        doodleView.setDoodleScale(doodleView.doodleDefaultScale * zoomState.zoom, viewX, viewY)
        doodleView.setDoodleTranslation(
            doodleView.doodleTranslationX + doodleView.width / 2f - viewX,
            doodleView.doodleTranslationY + doodleView.height / 2f - viewY
        )
        touchGestureListener.limitBound(false)
    }

    /**
     * Shows the photo around (x, y) in the magnifier, so the finger does not hide where the brush
     * is; the ring in its middle marks the brush.
     */
    private fun drawZoomer(x: Float, y: Float) {
        val card = binding.cardViewZoomer
        if (card.width == 0 || card.height == 0) return
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-x + card.width / 2f, -y + card.height / 2f)
        binding.doodleContainer.draw(canvas)
        binding.imageViewZoomer.setImageBitmap(bitmap)
    }

    private fun showBrushSizeBalloon(anchor: View) {
        if (!isDoodleViewInitialized) return
        val balloon = Balloon.Builder(requireActivity())
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowSize(10)
            .setArrowPosition(0.5f)
            .setPadding(12)
            .setCornerRadius(8f)
            .setLayout(R.layout.brush_size_layout)
            .setBackgroundColorResource(R.color.pk_off_white)
            .setLifecycleOwner(this)
            .build()

        val seekBar = balloon.getContentView().findViewById<SeekBar>(R.id.seekBar_size)
        // Progress 0 is a brush of 1.
        seekBar.progress = brushSize - 1
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                brushSize = progress + 1
                doodleView.setSize(brushSize.toFloat() * doodleView.unitSize)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        balloon.showAsDropDown(anchor)
    }

    /**
     * Sends the photo and the brushed area to the service. While it works the photo shimmers and
     * only Cancel responds; the erased photo then replaces the shown one and the strokes are gone.
     * The call counts against the daily quota, and past it nothing is sent.
     */
    private fun erase() {
        if (userHasExceededPhotoToolQuota()) {
            showQuotaExceededDialog(true)
            return
        }

        val photo = doodleView.bitmap
        val strokes = doodleView.allItems
        binding.imageViewProgress.setImageBitmap(photo)
        showErasingProgress(true)

        // Started after it is stored, so that its end always finds and clears eraseJob.
        val job = viewLifecycleOwner.lifecycleScope.launch(start = CoroutineStart.LAZY) {
            var message = R.string.magic_erase_hint
            try {
                val mask = withContext(Dispatchers.Default) { createMask(photo, strokes) }
                val erasedPhoto = PhotoToolsApi.instance.magicErase(photo, mask)
                lastEraseFailed = false
                photoHasBeenErased = true
                doodleView.setNewBitmapAndClearItems(erasedPhoto)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logMessage("Magic erase failed: ${e.message}")
                lastEraseFailed = true
                message = if (e is PhotoToolsApi.PhotoToolsApiTimeoutException) R.string.magic_erase_timed_out
                else R.string.magic_erase_failed
            } finally {
                eraseJob = null
                if (_binding != null) {
                    showErasingProgress(false)
                    binding.textViewProgress.setText(message)
                    updateButtons()
                }
            }
        }
        eraseJob = job
        job.start()
    }

    /**
     * The strokes as the service takes them: a picture of the photo's size, white wherever a
     * stroke covers it (however translucent the brush) and black elsewhere.
     */
    private fun createMask(photo: Bitmap, strokes: List<IDoodleItem>): Bitmap {
        val width = photo.width
        val height = photo.height
        val strokesPicture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(strokesPicture)
        strokes.forEach { it.draw(canvas) }

        val pixels = IntArray(width * height)
        strokesPicture.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            pixels[i] = if (Color.alpha(pixels[i]) > 0) Color.WHITE else Color.BLACK
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun showErasingProgress(isErasing: Boolean) {
        binding.shimmerFrameLayout.visibility = if (isErasing) View.VISIBLE else View.GONE
        binding.doodleContainer.visibility = if (isErasing) View.INVISIBLE else View.VISIBLE
        if (isErasing) binding.shimmerFrameLayout.startShimmer() else binding.shimmerFrameLayout.stopShimmer()
        binding.buttonCancel.visibility = if (isErasing) View.VISIBLE else View.GONE
        binding.buttonEraseRetryOrSave.visibility = if (isErasing) View.GONE else View.VISIBLE
        if (isErasing) binding.textViewProgress.text = getString(R.string.magic_erase_erasing)
    }

    /**
     * Undo and redo are dimmed when there is nothing to take back or bring back. The main button
     * erases while there are strokes (retries, after a failed erase), saves once an erase came
     * back and nothing new is brushed, and is dimmed before anything is brushed.
     */
    private fun updateButtons() {
        val context = context ?: return
        val itemCount = if (isDoodleViewInitialized) doodleView.itemCount else 0
        val redoItemCount = if (isDoodleViewInitialized) doodleView.redoItemCount else 0
        val dimmed = ContextCompat.getColor(context, R.color.color_on_background_contrast_7)
        val white = ContextCompat.getColor(context, R.color.white)
        binding.buttonUndo.setColorFilter(if (itemCount == 0) dimmed else white)
        binding.buttonRedo.setColorFilter(if (redoItemCount == 0) dimmed else white)

        binding.buttonEraseRetryOrSave.text = getString(
            when {
                itemCount > 0 && lastEraseFailed -> R.string.magic_erase_retry
                itemCount > 0 -> R.string.magic_erase_erase
                photoHasBeenErased -> R.string.magic_erase_save
                else -> R.string.magic_erase_erase
            }
        )
        val isEnabled = itemCount > 0 || photoHasBeenErased
        binding.buttonEraseRetryOrSave.isEnabled = isEnabled
        binding.buttonEraseRetryOrSave.alpha = if (isEnabled) 1f else 0.4f
    }

    private fun saveToDrive() {
        showProgressView()
        val erasedPhoto = doodleView.bitmap
        lifecycleScope.launch {
            savePhotoToolResultToDrive(erasedPhoto, originalSwipeableAsset, "magic_erase")
        }
    }

    /** Leaves at once unless an erased photo would be lost; then asks whether to save it first. */
    private fun showSaveChangesAlertDialogOrGoBack() {
        eraseJob?.cancel()
        if (!photoHasBeenErased) {
            goBack()
            return
        }

        showAlertDialog {
            setTitle("Save changes?")
            setMessage("Your erased photo is not yet saved.")
            positiveButton("Save") {
                saveToDrive()
            }
            negativeButton("Cancel") { }
            neutralButton("Discard") {
                goBack()
            }
            setCancelable(false)
        }
    }

    private fun goBack() {
        mainViewModel.removeCurrentFragment()
    }

    override suspend fun backupCopierDidCompleteCopyAsset(asset: PhoneAsset, success: Boolean) {
        // Keeps the drive's index and rescan files up to date with the new file.
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()
    }

    override fun backupCopierComplete() {
        photoHasBeenErased = false
        showPhotoToolResultSaved()
    }

    override fun backupCopierCancelled() = showPhotoToolResultNotSaved(wasCancelled = true)

    override fun backupCopierFailed() = showPhotoToolResultNotSaved(wasCancelled = false)

    override fun onDestroyView() {
        super.onDestroyView()
        isDoodleViewInitialized = false
        eraseJob?.cancel()
        _binding = null
    }

    private companion object {
        /** Translucent, so the user still sees what is being brushed over. */
        val BRUSH_COLOR = Color.argb(140, 255, 23, 68)
    }
}

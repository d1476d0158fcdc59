/*
 * Runs a full-screen photo editor. It receives a SwipeableAsset as a fragment result, decodes its
 * image and corrects the EXIF rotation, then shows the result in a DoodleView. The user can crop,
 * rotate or flip the image in a separate crop view, or add text items and paint strokes on the
 * DoodleView. The single photoEditorMode value decides which control panel is visible and how
 * touches are handled, and it only changes through changePhotoEditorMode. Most handlers do nothing
 * until isDoodleViewInitialized is set by the DoodleView's onReady callback. Saving flattens all
 * edits into one bitmap and queues it in BackupData, and the BackupCopierInterface callbacks at
 * the end report the outcome.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.Layout
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FontPickerBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoEditorBinding
import com.seltemex.picturekeeperlibrary.databinding.PhotoEditorTextEntryAlertDialogLayoutBinding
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
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleColor
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleOnTouchGestureListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodlePen
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleShape
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleText
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleTouchDetector
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.IDoodleListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.fetchRenamedAndCompressedJpgFileFromPngFile
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.saveBitmapAsPngFileToCacheFolder
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.properties.Delegates

class PhotoEditorFragment : BaseFragment(), BackupCopierInterface {
    /**
     * The editing state that decides which panel is shown and what touches do. NONE shows the main
     * tool bar, with pan and zoom but no drawing. CROP and ROTATE hand the bitmap to
     * cropAndRotateView. TEXT adds a DoodleText item. PAINT turns drags into brush strokes.
     */
    enum class PhotoEditorMode {
        NONE,
        CROP,
        ROTATE,
        TEXT,
        PAINT
    }

    /**
     * Crop frame choices. FREE lets the frame take any shape. The other values fix the
     * width:height ratio passed to cropAndRotateView.setAspectRatio.
     */
    enum class CropOption {
        FREE,
        RATIO_SQUARE,
        RATIO_4_BY_3,
        RATIO_16_BY_9
    }

    /**
     * Assigned in onCreateView. The binding getter throws if it is read before that point.
     */
    private var _binding: FragmentPhotoEditorBinding? = null
    internal val binding get() = _binding!!

    override var isStatusBarColorLight: Boolean = false
    override var statusBarColor = R.color.black
    override var navigationBarColor = R.color.white
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    private lateinit var touchGestureListener: DoodleOnTouchGestureListener
    /**
     * Starts false and becomes true in the DoodleView's onReady callback. onDestroyView sets it
     * back to false. Button handlers check it so they never touch doodleView or
     * touchGestureListener before they exist.
     */
    var isDoodleViewInitialized = false
    internal lateinit var doodleView: DoodleView
    private val mainViewModel: MainViewModel by activityViewModels()
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Filled from the "dataForPhotoEditorFragment" fragment result. Both fetchInitialBitmap and
     * performSavingToDrive read it, so neither may run before that result arrives.
     */
    private lateinit var originalSwipeableAsset: SwipeableAsset
    /**
     * Becomes true as soon as any mode is entered, including the return to NONE. From then on,
     * leaving the screen asks whether to save, even if no DoodleView items remain.
     */
    private var photoHasBeenEdited = false

    private var photoEditorMode = PhotoEditorMode.NONE
    private var cropOption = CropOption.FREE

    /**
     * Text of every new DoodleText item. It is also restored when the user confirms blank text in
     * the entry dialog.
     */
    private val placeholderDoodleText = "Double tap here to change text"
    /**
     * Color for text items created later. The color picker also applies it to the currently
     * selected text.
     */
    private var doodleTextColor = ContextCompat.getColor(App.appContext, R.color.color_photo_editor_default_red)
    private var doodleTextTypefaceOption: TypefaceOption = TypefaceOption.LATO
    private val doodleTextTypeface: Typeface? get() = doodleTextTypefaceOption.typeface
    /**
     * Equals the bitmap width divided by 1000 using integer division, with a minimum of 1.
     * fetchInitialBitmap sets it, and reading it earlier throws. It turns the user-facing font
     * size into bitmap-space pixels, so text looks equally large on small and large photos.
     */
    internal var doodleTextFontSizeScaleFactor by Delegates.notNull<Int>()
        private set
    /**
     * Font size shown in the UI before scaling. The size seek bar maps progress 0 to 20, so the
     * default of 80 corresponds to progress 60.
     */
    internal var doodleTextFontSizeShownToUser = 80

    /**
     * Brush size in DoodleView units. The pixel size sent to the DoodleView is this value
     * multiplied by doodleView.unitSize. The seek bar keeps it at 1 or more.
     */
    internal var paintBrushSize = 5

    /**
     * Calls the interface's default implementation directly, so progress updates get no
     * fragment-specific handling.
     */
    override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {
        super<BackupCopierInterface>.backupAssetDidProgress(asset, progress)
    }

    /**
     * Calls the interface's default implementation directly.
     */
    override suspend fun backupCopierDidStartCopyAsset(asset: PhoneAsset) {
        super<BackupCopierInterface>.backupCopierDidStartCopyAsset(asset)
    }

    /**
     * Connects every button to its mode or option handler, and registers the fragment-result
     * listener that starts loading the image. It also routes system back presses through the same
     * save prompt as the close button.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPhotoEditorBinding.inflate(inflater, container, false)

        //Set up analytics logging
        val analyticsBundle = Bundle()
        // Records one "photo_tool_used" analytics event each time the view is created.
        analyticsBundle.putString("photo_tool_used_name", "PHOTO_EDITOR")
        logAnalyticsEvent("photo_tool_used", analyticsBundle)

        binding.buttonClose.setOnClickListener {
            // Leaves at once when there is nothing to lose. Otherwise it asks whether to save
            // first.
            showSaveChangesAlertDialogOrGoBack()
        }

        binding.buttonDiscard.setOnClickListener {
            // Discards all edits without asking.
            goBack()
        }

        binding.buttonSaveCopy.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            saveCurrentlyVisiblePhotoToDrive()
        }

        binding.buttonUndo.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            // Undo removes one DoodleView item at a time. The tint is refreshed afterwards, so the
            // button dims when nothing is left to undo.
            if (doodleView.itemCount > 0) {
                doodleView.undo(1)
            }

            setUndoRedoButtonTint()
        }

        binding.buttonRedo.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            // Redo only works on items that were removed by undo.
            if (doodleView.redoItemCount > 0) {
                doodleView.redo(1)
            }

            setUndoRedoButtonTint()
        }

        binding.buttonDoneUsingEnabledMode.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            // Commits the current mode's work into doodleView's base bitmap and returns to NONE.
            // Any undo history is cleared at the same time.
            when (photoEditorMode) {
                PhotoEditorMode.CROP, PhotoEditorMode.ROTATE -> {
                    // The cropped or rotated image replaces the base bitmap. initAfterSizeChanged
                    // is needed because cropping or a 90-degree turn can change the bitmap's
                    // dimensions.
                    doodleView.setNewBitmapAndClearItems(binding.cropAndRotateView.getCroppedImage())
                    doodleView.initAfterSizeChanged()
                    setUndoRedoButtonTint()
                    changePhotoEditorMode(PhotoEditorMode.NONE)
                }
                else -> {
                    // For TEXT and PAINT, save draws the items onto the bitmap. That flattened
                    // result becomes the new base, so the items can no longer be moved or undone.
                    doodleView.save { bitmap ->
                        doodleView.setNewBitmapAndClearItems(bitmap)
                        setUndoRedoButtonTint()
                        changePhotoEditorMode(PhotoEditorMode.NONE)
                    }
                }
            }
        }

        binding.buttonEnableCropMode.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            // The mode switch runs first so the crop panel is visible. The crop view then gets the
            // current, already edited bitmap with the crop overlay turned on.
            changePhotoEditorMode(PhotoEditorMode.CROP)
            binding.cropAndRotateView.setImageBitmap(doodleView.bitmap)
            // The crop view keeps an earlier flip across a new bitmap; that flip is in the bitmap now.
            binding.cropAndRotateView.resetCropRect()
            binding.cropAndRotateView.isShowCropOverlay = true
        }

        binding.buttonCropOptionFree.setOnClickListener {
            changeCropOption(CropOption.FREE)
        }

        binding.buttonCropOptionSquare.setOnClickListener {
            changeCropOption(CropOption.RATIO_SQUARE)
        }

        binding.buttonCropOption4By3.setOnClickListener {
            changeCropOption(CropOption.RATIO_4_BY_3)
        }

        binding.buttonCropOption16By9.setOnClickListener {
            changeCropOption(CropOption.RATIO_16_BY_9)
        }

        binding.buttonEnableRotateMode.setOnClickListener {
            // changePhotoEditorMode also loads the current bitmap into the crop view, with the
            // crop overlay hidden.
            changePhotoEditorMode(PhotoEditorMode.ROTATE)
        }

        binding.buttonRotateOptionRotateLeft.setOnClickListener {
            // A rotation here only changes the crop view's copy. It reaches doodleView when Done
            // or Save is pressed.
            binding.cropAndRotateView.rotateImage(-90)
        }

        binding.buttonRotateOptionRotateRight.setOnClickListener {
            binding.cropAndRotateView.rotateImage(90)
        }

        binding.buttonRotateOptionFlipHorizontal.setOnClickListener {
            binding.cropAndRotateView.flipImageHorizontally()
        }

        binding.buttonRotateOptionFlipVertical.setOnClickListener {
            binding.cropAndRotateView.flipImageVertically()
        }

        binding.buttonEnableTextMode.setOnClickListener {
            changePhotoEditorMode(PhotoEditorMode.TEXT)
        }

        binding.buttonTextModeColorSelector.setOnClickListener {
            val colorPicker = ColorPickerDialog.Builder(requireContext())
                .setTitle("Text Color")
                .setPositiveButton("Okay",
                    ColorListener { color, _ ->
                        doodleTextColor = color
                        // Tints the swatch on the text panel so it shows the chosen color.
                        binding.imageViewTextModeColorSelectorValue.setColorFilter(doodleTextColor)

                        // If no DoodleText is selected, only the color for future text items
                        // changes.
                        val selectedItemAsDoodleText = touchGestureListener.selectedItem as? DoodleText
                        selectedItemAsDoodleText?.textColor = color
                    })
                .setNegativeButton("Cancel",
                    DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
                .attachBrightnessSlideBar(true)
                .attachAlphaSlideBar(false)
                .setBottomSpace(12)

            // Opens the picker on the current text color rather than the picker's own default.
            colorPicker.colorPickerView.setInitialColor(doodleTextColor)
            colorPicker.show()
        }

        binding.buttonTextModeSizeSelector.setOnClickListener {
            // Does nothing unless a DoodleText is selected, because the seek bar acts directly on
            // that item.
            val selectedItemAsDoodleText = touchGestureListener.selectedItem as? DoodleText ?: return@setOnClickListener
            val balloon = Balloon.Builder(requireActivity())
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(12)
                .setCornerRadius(8f)
                .setLayout(R.layout.greeting_card_maker_text_size_balloon_layout)
                .setBackgroundColorResource(R.color.white)
                .setLifecycleOwner(this)
                .build()

            //Hide the close button of the shared text size layout
            val closeButton = balloon.getContentView().findViewById<ImageView>(R.id.button_close)
            // This balloon reuses a text-size layout that includes a close button. The button is
            // hidden here, so the balloon is dismissed like any other popup.
            closeButton.visibility = View.GONE

            val seekBar = balloon.getContentView().findViewById<SeekBar>(R.id.seekBar_text_size)
            // Converts the item's real size back to the seek-bar scale. For example, a size of 320
            // with a scale factor of 4 gives 80, and subtracting the minimum of 20 gives progress
            // 60.
            seekBar.progress = (selectedItemAsDoodleText.textSize / doodleTextFontSizeScaleFactor).toInt() - 20 //Set the starting progress of the seek bar
            val minimumFontSize = 20
            //Seek bar progress 0 corresponds to the minimum font size
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Applies the reverse mapping of the starting-progress calculation. Progress
                    // 60 becomes 80 on screen, and with a scale factor of 4 the item is set to
                    // 320.
                    doodleTextFontSizeShownToUser = progress + minimumFontSize
                    binding.textViewTextModeSizeSelectorValue.text = doodleTextFontSizeShownToUser.toString()
                    selectedItemAsDoodleText.textSize = (doodleTextFontSizeShownToUser * doodleTextFontSizeScaleFactor).toFloat()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

            // Anchors the balloon below the tapped button. Because of setLifecycleOwner, the
            // balloon is dismissed together with the fragment.
            balloon.showAsDropDown(it)
        }

        binding.buttonTextModeFontSelector.setOnClickListener {
            showFontPickerBottomSheet()
        }

        binding.buttonEnablePaintMode.setOnClickListener {
            changePhotoEditorMode(PhotoEditorMode.PAINT)
        }

        binding.buttonPaintModeColorSelector.setOnClickListener {
            val colorPicker = ColorPickerDialog.Builder(requireContext())
                .setTitle("Paint Color")
                .setPositiveButton("Okay",
                    ColorListener { color, _ ->
                        binding.imageViewPaintModeColorSelectorValue.setColorFilter(color)
                        // Changes the DoodleView's current color, which affects strokes drawn from
                        // now on.
                        doodleView.setColor(DoodleColor(color))
                    })
                .setNegativeButton("Cancel",
                    DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
                .attachBrightnessSlideBar(true)
                .attachAlphaSlideBar(false)
                .setBottomSpace(12)

            colorPicker.colorPickerView.setInitialColor(doodleView.color.color)
            colorPicker.show()
        }

        binding.buttonPaintModeSizeSelector.setOnClickListener {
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
            // Progress is the brush size minus the minimum of 1, so the default size of 5 opens at
            // progress 4.
            seekBar.progress = paintBrushSize - 1
            val minimumBrushSize = 1
            //Seek bar progress 0 corresponds to the minimum brush size
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    paintBrushSize = progress + minimumBrushSize
                    binding.textViewPaintModeSizeSelectorValue.text = paintBrushSize.toString()
                    // Scales by unitSize so that a given brush number looks the same at any zoom
                    // level or image size.
                    doodleView.setSize(paintBrushSize.toFloat() * doodleView.unitSize)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

            balloon.showAsDropDown(it)
        }

        // The editor receives the asset to edit through this fragment result. Each new result
        // reloads the image and rebuilds the DoodleView.
        setFragmentResultListener("dataForPhotoEditorFragment") { _, bundle ->
            if (activity == null) return@setFragmentResultListener

            // The sender must include this parcelable. If it is missing, the !! throws.
            originalSwipeableAsset = bundle.getParcelable<SwipeableAsset>("originalSwipeableAsset")!!
            logMessage("PhotoEditorFragment opened with file at path: ${originalSwipeableAsset.relativePath}")
            // Decoding runs off the main thread. fetchInitialBitmap switches back to Main itself
            // for all UI work.
            lifecycleScope.launch(Dispatchers.IO) {
                fetchInitialBitmap()
            }
        }

        // Bound to viewLifecycleOwner, so the callback is removed with the view. While active, it
        // replaces the default back behaviour.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showSaveChangesAlertDialogOrGoBack()
            }
        })

        return binding.root
    }

    /**
     * Opens the asset's URI read-only and decodes the full image. It applies the EXIF rotation,
     * sets doodleTextFontSizeScaleFactor from the rotated width, then creates the DoodleView on
     * the main thread. If an exception is thrown, it shows a toast and goes back. If decoding
     * yields no bitmap, it shows a bar with a "GO BACK" action. In both failure cases the function
     * returns before any DoodleView exists.
     */
    internal suspend fun fetchInitialBitmap() {
        val imageUri = Uri.parse(originalSwipeableAsset.uriString)
        val contentResolver = App.appContext.contentResolver

        var originalBitmap: Bitmap?
        try {
            val parcelFileDescriptor: ParcelFileDescriptor?
            parcelFileDescriptor = contentResolver.openFileDescriptor(imageUri, "r")
            // BitmapFactory ignores EXIF orientation, which is why the metadata is read again from
            // a separate stream below.
            originalBitmap = try {
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor?.fileDescriptor)
            } finally {
                parcelFileDescriptor?.close()
            }
        } catch (t: Throwable) {
            logMessage("Error fetching original bitmap with message: ${t.message} and stack trace ${t.stackTraceToString()}")
            withContext(Dispatchers.Main) {
                // The fragment may have been detached while decoding ran. In that case
                // requireActivity would throw, so the UI work is skipped.
                if (!isAdded) return@withContext
                Toast.makeText(requireActivity(), "Something went wrong fetching the original image", Toast.LENGTH_LONG).show()
                goBack()
            }

            return
        }

        if (originalBitmap == null) {
            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext
                logMessage("originalBitmap is null, so returning early")
                showCafeBar(
                    requireActivity(),
                    binding.root,
                    "Something went wrong. Please try again with a different photo.",
                    "GO BACK",
                    -1
                ) {
                    goBack()
                }
            }
            return
        }

        // Rotate bitmap based on its EXIF orientation value
        val inputStream = contentResolver.openInputStream(imageUri)!!
        val exif = ExifInterface(inputStream)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        // Only the three pure rotations are handled. Every other orientation value, including the
        // mirrored ones, counts as no rotation.
        val rotationDegrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        inputStream.close()
        val matrix = Matrix().apply { postRotate(rotationDegrees) }

        // With a 90 or 270 degree rotation, the result swaps width and height, so a 4000x3000
        // decode becomes 3000x4000.
        val bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true)
        // Worked example: a 4032-pixel-wide image gives 4, so the default size of 80 is drawn at
        // 320. An 800-pixel-wide image gives 0, which is raised to 1.
        doodleTextFontSizeScaleFactor = (bitmap.width / 1000).coerceAtLeast(1)
        withContext(Dispatchers.Main) {
            if (!isAdded) return@withContext
            initializeDoodleView(bitmap)
        }
    }

    /**
     * Renders a magnified view of the area around the touch point into the zoomer card. The bitmap
     * is 1/0.85 times the card's size. The canvas is shifted so that (x, y) lands at its centre
     * before doodleContainer draws into it. For a 170x170 card, the bitmap is 200x200 and the
     * point is moved to (100, 100).
     */
    private fun drawZoomer(photoEditorFragment: PhotoEditorFragment, x: Float, y: Float): Bitmap {
        val bitmap = Bitmap.createBitmap(
            (photoEditorFragment.binding.cardViewZoomer.width / 0.85f).toInt(),
            (photoEditorFragment.binding.cardViewZoomer.height / 0.85f).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.translate(
            -x + photoEditorFragment.binding.cardViewZoomer.width / .85f / 2f,
            -y + photoEditorFragment.binding.cardViewZoomer.height / .85f / 2f
        )
        photoEditorFragment.binding.doodleContainer.draw(canvas)
        photoEditorFragment.binding.imageViewZoomer.setImageBitmap(bitmap)
        return bitmap
    }

    /**
     * Builds the DoodleView around the decoded bitmap, together with its gesture listener and
     * selection listener. It sets the NONE-mode defaults of no pen with pan and zoom, plus the
     * initial paint color and size. It then places the view in doodleContainer.
     */
    private fun initializeDoodleView(originalBitmap: Bitmap) {
        doodleView = DoodleView(requireActivity(), originalBitmap, false, 1f, object : IDoodleListener {
            override fun onReady(doodle: IDoodle?) {
                // The only place the ready flag is set. From here on the button handlers respond.
                isDoodleViewInitialized = true
                touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
            }

            override fun onSaved(doodle: IDoodle?, bitmap: Bitmap?) {}
        })

        // The base listener handles selecting, moving and drawing. These overrides only change the
        // paint-mode UI during a drag.
        touchGestureListener = object : DoodleOnTouchGestureListener(doodleView, null) {
            override fun onScrollBegin(e: MotionEvent?) {
                super.onScrollBegin(e)
                setUndoRedoButtonTint()

                // While a stroke is being drawn, the paint controls are swapped for the magnifier,
                // so the user's finger does not hide where the line goes.
                if (photoEditorMode == PhotoEditorMode.PAINT) {
                    binding.cardViewZoomer.visibility = View.VISIBLE
                    binding.textViewPaintModeTitle.visibility = View.GONE
                    binding.buttonPaintModeColorSelector.visibility = View.GONE
                    binding.buttonPaintModeSizeSelector.visibility = View.GONE
                    binding.buttonDoneUsingEnabledMode.visibility = View.GONE
                }
            }

            override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
            ): Boolean {
                if (photoEditorMode == PhotoEditorMode.PAINT) {
                    // Redraws the magnifier at every scroll step, centred on the finger's current
                    // position.
                    drawZoomer(this@PhotoEditorFragment, e2.x, e2.y)
                }
                return super.onScroll(e1, e2, distanceX, distanceY)
            }

            override fun onScrollEnd(e: MotionEvent?) {
                super.onScrollEnd(e)

                if (photoEditorMode == PhotoEditorMode.PAINT) {
                    // The controls come back once the stroke ends.
                    binding.cardViewZoomer.visibility = View.INVISIBLE
                    binding.textViewPaintModeTitle.visibility = View.VISIBLE
                    binding.buttonPaintModeColorSelector.visibility = View.VISIBLE
                    binding.buttonPaintModeSizeSelector.visibility = View.VISIBLE
                    binding.buttonDoneUsingEnabledMode.visibility = View.VISIBLE
                }
            }
        }

        touchGestureListener.setSelectionListener(object : DoodleOnTouchGestureListener.ISelectionListener {
            override fun onDoubleTapSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem) {
                // A double tap only reacts to text items. It opens the dialog for editing that
                // item's text.
                if (selectableItem is DoodleText) {
                    showTextEntryAlertDialog(selectableItem)
                }
            }
        })

        doodleView.setDefaultTouchDetector(DoodleTouchDetector(requireActivity(), touchGestureListener))
        // With no pen and editing enabled, touches in NONE mode pan, zoom and select items instead
        // of drawing.
        doodleView.setPen(DoodlePen.NONE)
        doodleView.setEditAndPanEnabled(true)
        // Gives the view an id created at runtime, because it is not inflated from a layout.
        doodleView.id = View.generateViewId()

        val initialPenRelatedColor = ContextCompat.getColor(App.appContext, R.color.color_photo_editor_default_red)
        doodleView.setColor(DoodleColor(initialPenRelatedColor))
        doodleView.setSize(paintBrushSize.toFloat() * doodleView.unitSize)

        binding.textViewTextModeSizeSelectorValue.text = doodleTextFontSizeShownToUser.toString()
        binding.textViewTextModeFontSelectorValue.typeface = doodleTextTypeface
        binding.textViewPaintModeSizeSelectorValue.text = paintBrushSize.toString()

        // Removes any earlier DoodleView, since a repeated fragment result builds a new one.
        binding.doodleContainer.removeAllViews()
        binding.doodleContainer.addView(doodleView)
        setUndoRedoButtonTint()
    }

    /**
     * Switches panel visibility and DoodleView behaviour for the new mode. It does nothing until
     * the DoodleView is ready. Each mode only shows its own panel, and NONE hides all the others.
     * Every call marks the photo as edited.
     */
    private fun changePhotoEditorMode(newMode: PhotoEditorMode) {
        if (!isDoodleViewInitialized) return

        photoEditorMode = newMode
        photoHasBeenEdited = true

        when (photoEditorMode) {
            PhotoEditorMode.CROP -> {
                binding.constraintLayoutNoModeEnabled.visibility = View.GONE
                binding.buttonDoneUsingEnabledMode.visibility = View.VISIBLE
                binding.constraintLayoutCropModeEnabled.visibility = View.VISIBLE
                // While cropping, the DoodleView is hidden and cropAndRotateView shows the bitmap
                // instead.
                binding.doodleContainer.visibility = View.GONE
                binding.cropAndRotateView.visibility = View.VISIBLE
            }
            PhotoEditorMode.ROTATE -> {
                binding.constraintLayoutNoModeEnabled.visibility = View.GONE
                binding.buttonDoneUsingEnabledMode.visibility = View.VISIBLE
                binding.constraintLayoutRotateModeEnabled.visibility = View.VISIBLE
                binding.doodleContainer.visibility = View.GONE
                binding.cropAndRotateView.visibility = View.VISIBLE
                binding.cropAndRotateView.setImageBitmap(doodleView.bitmap)
                binding.cropAndRotateView.resetCropRect()
                binding.cropAndRotateView.isShowCropOverlay = false
            }
            PhotoEditorMode.NONE -> {
                binding.constraintLayoutNoModeEnabled.visibility = View.VISIBLE
                binding.constraintLayoutCropModeEnabled.visibility = View.GONE
                binding.constraintLayoutRotateModeEnabled.visibility = View.GONE
                binding.constraintLayoutTextModeEnabled.visibility = View.GONE
                binding.constraintLayoutPaintModeEnabled.visibility = View.GONE
                binding.buttonDoneUsingEnabledMode.visibility = View.GONE
                doodleView.setEditAndPanEnabled(true)
                doodleView.setPen(DoodlePen.NONE)
                // Clears any selection so that a text item is not left selected while the user is
                // back in NONE mode.
                touchGestureListener.setSelectedItem(null)
                binding.doodleContainer.visibility = View.VISIBLE
                binding.cropAndRotateView.visibility = View.GONE
                binding.buttonUndo.visibility = View.GONE
                binding.buttonRedo.visibility = View.GONE
            }
            PhotoEditorMode.TEXT -> {
                binding.constraintLayoutNoModeEnabled.visibility = View.GONE
                binding.buttonDoneUsingEnabledMode.visibility = View.VISIBLE
                binding.constraintLayoutTextModeEnabled.visibility = View.VISIBLE

                //Reset to default size
                doodleView.setDoodleScale(doodleView.doodleDefaultScale, doodleView.width / 2f, doodleView.height / 2f)
                touchGestureListener.limitBound(false)

                // Every entry into TEXT adds a new item centred on the bitmap, with a wrap width
                // 64 pixels narrower than the bitmap. Its size is the shown size times the scale
                // factor; for example 80 times 4 gives 320.
                val textDoodle = DoodleText(
                    doodleView,
                    false,
                    doodleView.bitmap.width / 2,
                    doodleView.bitmap.height / 2,
                    doodleView.bitmap.width - 64,
                    0f,
                    placeholderDoodleText,
                    doodleTextFontSizeShownToUser * doodleTextFontSizeScaleFactor,
                    doodleTextColor,
                    Layout.Alignment.ALIGN_CENTER,
                    doodleTextTypefaceOption
                )
                textDoodle.setUseDoubleTapToSelect(true)
                // Keeps the new item selected when the user taps elsewhere, so the color, size and
                // font buttons still apply to it.
                textDoodle.setTapOutsideToDeselectEnabled(false)
                doodleView.addItem(textDoodle)
                touchGestureListener.setSelectedItem(textDoodle)
            }
            PhotoEditorMode.PAINT -> {
                binding.constraintLayoutNoModeEnabled.visibility = View.GONE
                binding.buttonDoneUsingEnabledMode.visibility = View.VISIBLE
                binding.constraintLayoutPaintModeEnabled.visibility = View.VISIBLE
                // Turns off pan and edit gestures, so one-finger drags draw freehand strokes
                // instead of moving the image.
                doodleView.setEditAndPanEnabled(false)
                doodleView.setPen(DoodlePen.BRUSH)
                doodleView.setShape(DoodleShape.HAND_WRITE)
                binding.buttonUndo.visibility = View.VISIBLE
                binding.buttonRedo.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens a wide dialog with the text item's current text fully selected. If the user confirms
     * blank text, the placeholder is restored instead. The local binding here shadows the
     * fragment's binding.
     */
    private fun showTextEntryAlertDialog(doodleTextBeingEdited: DoodleText) {
        // Dismisses any dialog already stored in alertDialog first, so only one is showing at a
        // time.
        alertDialog?.dismiss()
        val binding = PhotoEditorTextEntryAlertDialogLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        binding.editText.setText(doodleTextBeingEdited.text.toString())
        binding.editText.selectAll()

        alertDialog = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide).apply {
            setTitle("Text")
            setView(binding.root)
            positiveButton {
                val text = binding.editText.text.toString()
                doodleTextBeingEdited.text = text.ifBlank {
                    placeholderDoodleText
                }
            }
        }.create()

        alertDialog?.let { setAlertDialogWidthToFull(it, requireActivity()) }
        alertDialog?.show()
    }

    /**
     * Stores the new crop option and highlights its text and icon with the primary color, greying
     * out the others. FREE unlocks the crop frame and resets it. The other options lock the frame
     * to their fixed width:height ratio.
     */
    private fun changeCropOption(newCropOption: CropOption) {
        cropOption = newCropOption
        val primaryColor = ContextCompat.getColor(requireActivity(), R.color.colorPrimary)
        val secondaryColor = Color.parseColor("#666666")
        binding.cropAndRotateView.setFixedAspectRatio(cropOption != CropOption.FREE)

        binding.textViewCropOptionFree.setTextColor(if (cropOption == CropOption.FREE) primaryColor else secondaryColor)
        binding.imageViewCropOptionFree.setColorFilter(if (cropOption == CropOption.FREE) primaryColor else secondaryColor)

        binding.textViewCropOptionSquare.setTextColor(if (cropOption == CropOption.RATIO_SQUARE) primaryColor else secondaryColor)
        binding.imageViewCropOptionSquare.setColorFilter(if (cropOption == CropOption.RATIO_SQUARE) primaryColor else secondaryColor)

        binding.textViewCropOption4By3.setTextColor(if (cropOption == CropOption.RATIO_4_BY_3) primaryColor else secondaryColor)
        binding.imageViewCropOption4By3.setColorFilter(if (cropOption == CropOption.RATIO_4_BY_3) primaryColor else secondaryColor)

        binding.textViewCropOption16By9.setTextColor(if (cropOption == CropOption.RATIO_16_BY_9) primaryColor else secondaryColor)
        binding.imageViewCropOption16By9.setColorFilter(if (cropOption == CropOption.RATIO_16_BY_9) primaryColor else secondaryColor)

        when (cropOption) {
            CropOption.FREE -> {
                binding.cropAndRotateView.resetCropRect()
            }
            CropOption.RATIO_SQUARE -> {
                binding.cropAndRotateView.setAspectRatio(1, 1)
            }
            CropOption.RATIO_4_BY_3 -> {
                binding.cropAndRotateView.setAspectRatio(4, 3)
            }
            CropOption.RATIO_16_BY_9 -> {
                binding.cropAndRotateView.setAspectRatio(16, 9)
            }
        }
    }

    /**
     * Shows the font list in a bottom sheet. With skipCollapsed and a peek height of 0, the sheet
     * is either fully open or dismissed. Choosing a font applies it to the selected text item and
     * updates the label on the text panel.
     */
    private fun showFontPickerBottomSheet() {
        hideKeyboardIfNeeded()
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val binding = FontPickerBottomSheetLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        bottomSheetDialog?.setContentView(binding.root)
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog?.behavior?.skipCollapsed = true
        bottomSheetDialog?.behavior?.peekHeight = 0

        binding.buttonClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        binding.recyclerViewTypeface.adapter = FontPickerAdapter { typefaceOption, _ ->
            val selectedItemAsDoodleText = touchGestureListener.selectedItem as? DoodleText
            selectedItemAsDoodleText?.setTypefaceOption(typefaceOption)

            doodleTextTypefaceOption = typefaceOption
            // Uses the qualified this because the local binding variable shadows the fragment's
            // binding.
            this@PhotoEditorFragment.binding.textViewTextModeFontSelectorValue.typeface = typefaceOption.typeface
            bottomSheetDialog?.dismiss()
        }

        bottomSheetDialog?.show()
    }

    /**
     * Shows undo and redo in white when the matching count is above zero, and in the dimmed color
     * when it is zero.
     */
    private fun setUndoRedoButtonTint() {
        binding.buttonUndo.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                if (doodleView.itemCount == 0) R.color.color_on_background_contrast_7 else R.color.white
            )
        )

        binding.buttonRedo.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                if (doodleView.redoItemCount == 0) R.color.color_on_background_contrast_7 else R.color.white
            )
        )
    }

    /**
     * Derives the new file's name and location from the original relative path and queues the
     * bitmap as the only asset of a fresh PHOTO_TOOL backup. For example, "Photos/Trip/IMG_1.jpg"
     * gives folder "Trip", type "jpg", and path "Photos/Trip/<timestamp>-photo_editor.jpg". The
     * data is a PNG for a PNG original and a JPEG otherwise. A path with no "/" before the file
     * name gives an empty folder name and puts the copy at the drive's root.
     */
    private fun performSavingToDrive(bitmap: Bitmap) {
        val originalPathWithoutExtension = originalSwipeableAsset.relativePath.substringBeforeLast(".")
        val folderPathParts = originalPathWithoutExtension.split("/")
        val fileType = originalSwipeableAsset.relativePath.substringAfterLast(".")
        val editedPhotoFileName =
            "${getFormattedStringForFilename(System.currentTimeMillis())}-photo_editor.$fileType"
        val folderName = folderPathParts.getOrElse(folderPathParts.size - 2) { "" }
        val newFilePath = originalSwipeableAsset.relativePath.replaceAfterLast("/", editedPhotoFileName, editedPhotoFileName)

        // Clears any earlier backup data, so the copier only handles this one file.
        BackupData.instance.resetBackupData(true)
        val fileToBackup = saveBitmapAsPngFileToCacheFolder(requireActivity(), bitmap, "photo-editor-result")
            .let { if (fileType.equals("png", ignoreCase = true)) it else fetchRenamedAndCompressedJpgFileFromPngFile(it) }
        BackupData.instance.addAssetToBackupFromFile(fileToBackup, newFilePath, editedPhotoFileName, folderName)
        BackupData.instance.backupType = BackupData.BackupType.PHOTO_TOOL
        // This fragment is passed in as the BackupCopierInterface, so the copier's progress and
        // result callbacks below come back here.
        BackupCopier.newInstance(this, requireActivity() as BaseActivity, this).startBackup()
    }

    /**
     * If the user saves while still cropping or rotating, this copies the crop view's result into
     * doodleView. It leaves photoEditorMode unchanged.
     */
    private fun applyPendingEdits() {
        //Make sure pending edit isn't lost
        if (photoEditorMode == PhotoEditorMode.CROP || photoEditorMode == PhotoEditorMode.ROTATE) {
            doodleView.setNewBitmapAndClearItems(binding.cropAndRotateView.getCroppedImage())
            doodleView.initAfterSizeChanged()
        }
    }

    /**
     * Applies pending crop or rotate edits on the main thread. If the mode is still CROP or
     * ROTATE, it saves the crop view's image; otherwise it saves the flattened DoodleView bitmap.
     */
    private fun saveCurrentlyVisiblePhotoToDrive() {
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { applyPendingEdits() }

            if (photoEditorMode == PhotoEditorMode.CROP || photoEditorMode == PhotoEditorMode.ROTATE) {
                // The copier touches the activity's window, so it is started on the main thread, as
                // the DoodleView's save callback below is.
                withContext(Dispatchers.Main) { performSavingToDrive(binding.cropAndRotateView.getCroppedImage()!!) }
            } else {
                doodleView.save { bitmap -> performSavingToDrive(bitmap) }
            }
        }
    }

    private fun showSaveChangesAlertDialogOrGoBack() {
        if (!isDoodleViewInitialized) {
            goBack()
            return
        }

        // Leaves without asking when there are no items and no mode was ever entered.
        if (!(doodleView.itemCount > 0 || photoHasBeenEdited)) {
            goBack()
            return
        }

        showAlertDialog {
            setTitle("Save changes?")
            setMessage("Your progress is not yet saved.")
            positiveButton("Save") {
                saveCurrentlyVisiblePhotoToDrive()
            }
            negativeButton("Cancel") { }
            neutralButton("Discard") {
                goBack()
            }
            // The dialog cannot be cancelled, so the user has to choose Save, Cancel or Discard.
            setCancelable(false)
        }
    }

    private fun goBack() {
        // Goes back by asking the activity-scoped view model to remove this fragment.
        mainViewModel.removeCurrentFragment()
    }

    override suspend fun backupCopierDidCompleteCopyAsset(
        phoneAsset: PhoneAsset,
        success: Boolean
    ) {
        // Runs after each copied asset, whether or not the copy succeeded, so the drive's index
        // and rescan files stay updated.
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()
    }

    /**
     * For a manual backup, it explains that the rest happens on the computer and clears the back
     * stack once the dialog closes. Otherwise it confirms the copy, switches bottom navigation,
     * and opens the "Backups" folder in photo view. It returns early if the fragment is no longer
     * attached to a MainActivity.
     */
    override fun backupCopierComplete() {
        dismissProgressView()
        val mainActivity = activity as? MainActivity ?: return

        if (App.isManualBackup) {
            showAlertDialog {
                setTitle("Success")
                setMessage("Your edited photo was prepared for backup! You can complete the backup process on your computer.")
                positiveButton("OK")
                setOnDismissListener {
                    (activity as? MainActivity)?.popAllBackStack()
                }
            }
        } else {
            Toast.makeText(
                mainActivity, "Your edited photo was successfully copied to your drive!", Toast.LENGTH_SHORT
            ).show()
            mainActivity.setBottomNavigationViewIndex(2)
            val asset = UsbAsset.getAssetAtRelativePath("Backups", true, true)
            // The tab switch above has already taken this fragment off the activity, so the
            // activity's own view model (the same one) is used rather than this fragment's.
            mainActivity.mainViewModel.replaceCurrentFragment(
                DriveFileFlatFragment.newInstance(
                    DriveFileFlatViewMode.PHOTOS, asset!!.relativeOrFullPath
                )
            )
        }
    }

    override fun backupCopierCancelled() {
        dismissProgressView()
        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy edited photo to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    override fun backupCopierFailed() {
        dismissProgressView()
        val context = activity ?: return
        // Picks a message from the status BackupData recorded for the failed run. Any status not
        // listed gets a generic message.
        val errorString = when (BackupData.instance.backupStatus) {
            BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
            BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }

        Toast.makeText(
            context, errorString, Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Clears the ready flag so handlers stay idle until a rebuilt DoodleView reports ready. It
     * also dismisses the font sheet so it does not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isDoodleViewInitialized = false
        bottomSheetDialog?.dismiss()
    }
}

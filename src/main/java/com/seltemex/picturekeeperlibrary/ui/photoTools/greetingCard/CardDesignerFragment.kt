/*
 * Drives a greeting card editor built on a DoodleView. The chosen CardTemplate supplies background
 * images and photo or text placeholders, which are shown one page at a time: the front page, then
 * an inside page for two-page templates. Touch and selection go through a
 * DoodleOnTouchGestureListener. Picking a photo runs the photos permission flow, opens
 * PhotoPickerAlbumFragment and returns through a fragment result. Editing text opens an in-layout
 * editor with font, size, color, alignment and chat-completion rewriting. Each page is saved to a
 * cached PNG before leaving it, and the send options turn the front page into PNG, JPG or PDF for
 * sharing, phone storage or drive backup.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.pdf.PdfDocument
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Layout
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.core.Role
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.api.model.ModelId
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.OpenAIHost
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.AddItemBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FontPickerBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentCardDesignerBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.FontPickerAdapter
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleOnTouchGestureListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodlePhoto
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleSelectableItemBase
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleShape
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleText
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleTouchDetector
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.IDoodleListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.utils.*
import com.seltemex.picturekeeperlibrary.utils.logging.*
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorListener
import java.io.File
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements BackupCopierInterface so BackupData can report drive copy progress here, and
 * CardSendingOptionsBottomSheetListener so the send sheet's share, save-to-drive and save-to-phone
 * choices call back into this fragment.
 */
class CardDesignerFragment : BaseFragment(), BackupCopierInterface,
    CardSendingOptionsBottomSheetListener {

    /**
     * Backing field for binding, set in onCreateView; the binding getter throws if it is read
     * while this is null.
     */
    private var _binding: FragmentCardDesignerBinding? = null
    /**
     * Created in initializeDoodleView. Besides handling gestures, it holds the selected item that
     * the edit, delete and page-change paths read and reset.
     */
    private lateinit var touchGestureListener: DoodleOnTouchGestureListener
    private lateinit var doodleView: DoodleView
    /**
     * Must be assigned through newInstance before onCreateView, which reads it at once; a fragment
     * built any other way throws on first access.
     */
    private lateinit var cardTemplateChosen: CardTemplate
    /**
     * Holds the latest text size or alignment popup so setVisibilityOfTextEditingControls can
     * dismiss it when the editor hides.
     */
    private var balloon: Balloon? = null
    /**
     * Only the most recently shown sheet is kept here; onDestroyView dismisses it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Kept so onDestroyView can unregister the same listener instance from parentFragmentManager.
     */
    private var onBackStackChangeListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * The running smart-text request; setVisibilityOfTextEditingControls cancels it when the
     * keyboard goes away, so a late reply is not written into the editor.
     */
    private var openAiCoroutineJob: Job? = null
    /**
     * Text item the editor writes into. It is null until a text item is selected, and
     * setVisibilityOfTextEditingControls does nothing while it is null.
     */
    var doodleTextBeingEdited: DoodleText? = null
    /**
     * Set true in onReady. The page and add buttons return early until then, so they act only
     * after the front page placeholders have been added.
     */
    var isDoodleViewInitialized = false

    /**
     * Photo item that a picker result is applied to. It is set when a photo is selected or a new
     * photo is started, and must be assigned before photoPermissionWasGranted or
     * handlePhotoPickerResult reads it.
     */
    private lateinit var doodlePhotoBeingEdited: DoodlePhoto

    private val mainViewModel: MainViewModel by activityViewModels()
    internal val binding get() = _binding!!
    /**
     * Stack of earlier editor texts, one entry pushed per successful smart-text reply. It is
     * cleared on every selection change, so undo never restores one item's text into another.
     */
    val smartTextUndoList = mutableListOf<String>()

    override var statusBarColor = R.color.white
    override var isStatusBarColorLight = true
    override var navigationBarColor = R.color.white
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    companion object {
        /**
         * Sets the template as a plain property rather than through fragment arguments, so the
         * value lives only on this instance.
         */
        fun newInstance(cardTemplateChosen: CardTemplate) =
            CardDesignerFragment().apply {
                this.cardTemplateChosen = cardTemplateChosen
            }
    }

    /**
     * Inflates the layout, logs the tool use, clears the temp folder, builds the doodle view and
     * wires every control. The fragment result and back stack listeners registered here feed
     * picker results and overlay hiding back into this screen.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCardDesignerBinding.inflate(inflater, container, false)

        val eventParams = Bundle().apply {
            putString("photo_tool_used_name", "GREETING_CARD_MAKER")
        }
        logAnalyticsEvent("photo_tool_used", eventParams)

        logMessage("User picked template: $cardTemplateChosen")

        // Deletes leftovers from earlier photo tool sessions in the shared temp folder before this
        // card starts; if the folder is null, the cleanup is skipped.
        val tempFolder = createTemporaryFolder("photo_tools_temp_dir")
        tempFolder?.listFiles()?.forEach { it.deleteRecursively() }
        // Must run before the next-button label is computed below, which reads
        // doodleView.indexOfLastPage and would throw on the uninitialized lateinit.
        initializeDoodleView()

        binding.textViewInstructions.text =
            if (cardTemplateChosen.isSinglePageTemplate) "Customize your greeting card" else "Customize the front page"
        binding.buttonClose.setOnClickListener { showConfirmDiscardOrExitAlertDialog() }

        // Single-page templates get different horizontal paddings: 12 dp left and 23 dp right on
        // the previous button, 28 dp and 18 dp on the next button. Vertical padding is kept.
        if (cardTemplateChosen.isSinglePageTemplate) {
            binding.buttonPreviousStep.setPadding(
                dpToPx(12f),
                binding.buttonPreviousStep.paddingTop,
                dpToPx(23f),
                binding.buttonPreviousStep.paddingBottom
            )
            binding.buttonNextStep.setPadding(
                dpToPx(28f),
                binding.buttonNextStep.paddingTop,
                dpToPx(18f),
                binding.buttonNextStep.paddingBottom
            )
        }

        binding.buttonPreviousStep.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            // On the inside page, the page is saved, then the page number drops and changePage
            // reloads the front. On the front page this button acts as Discard and asks for
            // confirmation instead. The progress overlay stays up until changePage hides it.
            if (doodleView.currentPageNumber > 0) {
                binding.constraintLayoutProgressView.visibility = View.VISIBLE
                // The page number changes only inside the save callback because onSaved names the
                // PNG from currentPageNumber; changing it first would write this page under the
                // other page's file name.
                doodleView.save {
                    doodleView.currentPageNumber -= 1
                    changePage()
                }
            } else {
                showConfirmDiscardOrExitAlertDialog()
            }
        }

        // Example: a two-page template has indexOfLastPage 1, so page 0 shows Next Page. A
        // single-page template has 0 and shows Send.
        binding.buttonNextStep.text = if (doodleView.indexOfLastPage > doodleView.currentPageNumber) "Next Page"
        else if (cardTemplateChosen.isSinglePageTemplate) "Send"
        else "Preview & Send"

        binding.buttonNextStep.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener

            // Locked photos are the template placeholders. Any photo still showing its placeholder
            // blocks progress. The singular message appears only when there is exactly one locked
            // photo and one unfilled; for example, 2 locked with 1 unfilled gets the plural text.
            val numLockedPhotos = doodleView.allItems.count { it is DoodlePhoto && it.isLocked }
            val numUnlockedPhotos = doodleView.allItems.count { it is DoodlePhoto && it.isPlaceholderShowing }
            if (numUnlockedPhotos > 0) {
                val message =
                    if (numLockedPhotos == 1 && numUnlockedPhotos == 1) "Before proceeding, pick a photo for the placeholder above."
                    else "Before proceeding, choose photos for all the placeholders above."

                // Blocks with a 100 ms vibration and a long toast; nothing is saved in this case.
                vibrateForSpecifiedTime(100)
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
            } else {
                // The overlay is shown only for two-page templates, where changePage or the back
                // stack listener hides it again. A single-page template opens the send sheet in
                // place.
                if (!cardTemplateChosen.isSinglePageTemplate) {
                    binding.constraintLayoutProgressView.visibility = View.VISIBLE
                }
                doodleView.save {
                    // After saving, the next page is loaded if there is one. On the last page the
                    // card goes to the send sheet (single page) or to CardPreviewFragment.
                    if (doodleView.currentPageNumber < doodleView.indexOfLastPage) {
                        doodleView.currentPageNumber += 1
                        changePage()
                    } else {
                        if (cardTemplateChosen.isSinglePageTemplate) {
                            // Passes this fragment as the listener, so the sheet's choices arrive
                            // in onShareButtonClicked, onSaveToDriveButtonClicked and
                            // onSaveToPhoneButtonClicked.
                            showSendGreetingCardBottomSheet(cardTemplateChosen, this)
                        } else {
                            mainViewModel.addFragment(
                                CardPreviewFragment.newInstance(cardTemplateChosen)
                            )
                        }
                    }
                }
            }
        }

        // Acts on whatever is selected; other item types do nothing. The selection listener shows
        // this button only for unlocked selected items.
        binding.buttonEditItem.setOnClickListener {
            if (touchGestureListener.selectedItem is DoodlePhoto) {
                openPhotoPicker()
            } else if (touchGestureListener.selectedItem is DoodleText) {
                openTextEditor()
            }
        }

        binding.buttonAddItem.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            showAddItemBottomSheet()
        }

        initializeTextEditingViews()

        // Back presses follow the previous button's path: save and go back a page, or ask to
        // discard on the front page. Registering with viewLifecycleOwner removes the callback
        // together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    binding.buttonPreviousStep.callOnClick()
                }
            }
        )

        // Hides the progress overlay once this designer is again the last visible fragment in
        // parentFragmentManager, for example after returning from the preview or the photo picker.
        onBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
            val popupFragment = parentFragmentManager.fragments.lastOrNull { it.isVisible }
            if (popupFragment is CardDesignerFragment) {
                binding.constraintLayoutProgressView.visibility = View.GONE
            }
        }

        parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener!!)

        // Receives the chosen asset under "originalSwipeableAsset"; a result without it throws on
        // the non-null assertion. The picked bitmap goes into doodlePhotoBeingEdited.
        setFragmentResultListener("dataForCardDesignerFragment") { key, bundle ->
            val originalSwipeableAsset = bundle.getParcelable("originalSwipeableAsset") as SwipeableAsset?
            handlePhotoPickerResult(originalSwipeableAsset!!)
        }

        return binding.root
    }

    /**
     * Decides whether a drag position counts as over the delete button. It is used on every scroll
     * step to style the button and at scroll end to delete the item.
     */
    private fun isItemDraggingOverDeleteButton(x: Float, y: Float): Boolean {
        // The given coordinates are relative to doodleView; convert them to be relative to the
        // root view.
        val doodleViewPoint = PointF(x, y)
        val rootViewPoint = doodleViewPoint.convertPoint(doodleView, binding.root)

        // Account for the top window inset (status bar).
        val windowInsets = ViewCompat.getRootWindowInsets(binding.root)!!
        // Example: a point at y 500 in root coordinates with a 60 px top inset is tested against
        // the button at y 560. The non-null assertion requires the root to be attached to a
        // window.
        val statusBarInsetHeight = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top

        return binding.buttonDelete.containsPoint(
            rootViewPoint.x,
            rootViewPoint.y + statusBarInsetHeight
        )
    }

    /**
     * Builds the DoodleView on the template's front background and wires touch, selection and save
     * callbacks. The view is usable only after onReady, which centers it and adds the front page
     * placeholders.
     */
    private fun initializeDoodleView() {
        val bitmap = fetchAndScaleBitmapFromResource(
            requireActivity(),
            cardTemplateChosen.frontPageBackgroundImage
        )
        doodleView = DoodleView(
            requireActivity(),
            bitmap,
            false,
            0.95f,
            object : IDoodleListener {
                // Runs once the view is ready. Setting isDoodleViewInitialized unlocks the page
                // and add buttons, and placeholders are added here because the view can take items
                // from this point.
                override fun onReady(doodle: IDoodle?) {
                    isDoodleViewInitialized = true
                    touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
                    addPlaceholders()
                }

                // Each save writes the current page to the cache as a PNG: page 0 as
                // card_front_page and any other page as card_inside_right_page. The send paths
                // later read card_front_page, so a null bitmap leaves whatever file was there
                // before, if any.
                override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?) {
                    if (doodleBitmap == null) {
                        Toast.makeText(
                            requireActivity(),
                            "Something went wrong while saving your greeting card",
                            Toast.LENGTH_LONG
                        ).show()
                        logMessage("doodleBitmap was null after saving")
                        return
                    }

                    val pageName = if (doodleView.currentPageNumber == 0) "card_front_page" else "card_inside_right_page"
                    saveBitmapAsPngFileToCacheFolder(requireActivity(), doodleBitmap, pageName)
                }
            })

        touchGestureListener = object : DoodleOnTouchGestureListener(doodleView, null) {
            // With the keyboard open, the first drag only closes it and moves nothing.
            override fun onScrollBegin(event: MotionEvent?) {
                val rootView = binding.root
                if (isKeyboardVisible(rootView)) {
                    hideKeyboardIfNeeded()
                    return
                }

                super.onScrollBegin(event)
                // Locked placeholders never show the delete button and are never deleted this way;
                // only unlocked items can be.
                if (touchGestureListener.selectedItem?.isLocked == false) {
                    // While an item is being dragged, show the delete button in place of the
                    // bottom controls.
                    if (doodleView.isScrollingDoodle) {
                        // Clipping is off for the dragged item only while the drag lasts;
                        // onScrollEnd turns it back on.
                        touchGestureListener.selectedItem?.setNeedClipOutside(false)
                        binding.constraintLayoutBottomSection.visibility = View.GONE
                        binding.textEditorLayout.root.visibility = View.GONE
                        binding.buttonDelete.visibility = View.VISIBLE
                    }
                }
            }

            // After a drag of an unlocked item, restores clipping and the bottom controls; the
            // text editor comes back only if the keyboard is still up. A release point over the
            // delete button removes the item and clears the selection.
            override fun onScrollEnd(event: MotionEvent?) {
                super.onScrollEnd(event)
                if (touchGestureListener.selectedItem?.isLocked == false) {
                    val wasDeleteButtonShown = binding.buttonDelete.visibility == View.VISIBLE
                    touchGestureListener.selectedItem?.setNeedClipOutside(true)
                    binding.constraintLayoutBottomSection.visibility = View.VISIBLE
                    binding.textEditorLayout.root.visibility =
                        if (isKeyboardVisible(binding.root)) View.VISIBLE else View.GONE
                    binding.buttonDelete.visibility = View.GONE
                    touchGestureListener.limitBound(false)

                    // The event must be non-null here. Its coordinates are relative to doodleView,
                    // like those used in onScroll.
                    if (wasDeleteButtonShown && isItemDraggingOverDeleteButton(event!!.x, event.y)) {
                        doodleView.removeItem(touchGestureListener.selectedItem as IDoodleItem)
                        touchGestureListener.setSelectedItem(null)

                        Toast.makeText(
                            requireActivity(),
                            "Item has been deleted",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // Restyles the delete button on every scroll step: hover background, white text and
            // open trash icon while over it, red text and closed icon elsewhere. The movement
            // itself is left to the base class.
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                val isItemDraggingOverDeleteButton = isItemDraggingOverDeleteButton(e2.x, e2.y)

                // Set the new appearance of the delete button.
                binding.buttonDelete.background = ResourcesCompat.getDrawable(
                    resources,
                    if (isItemDraggingOverDeleteButton) R.drawable.greeting_card_delete_hover_background
                    else R.drawable.greeting_card_delete_background,
                    null
                )

                binding.buttonDelete.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        if (isItemDraggingOverDeleteButton) R.color.white
                        else R.color.pk_red,
                        null
                    )
                )

                binding.buttonDelete.setLeftDrawable(
                    if (isItemDraggingOverDeleteButton) R.drawable.ic_trash_open
                    else R.drawable.ic_trash_closed
                )

                binding.buttonDelete.setDrawableColor(
                    if (isItemDraggingOverDeleteButton) R.color.white
                    else R.color.pk_red
                )

                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        }

        touchGestureListener.setSelectionListener(object :
            DoodleOnTouchGestureListener.ISelectionListener {
            override fun onSelectedItem(
                doodle: IDoodle?,
                selectableItem: IDoodleSelectableItem?,
                selected: Boolean
            ) {
                // The keyboard is kept only when a text item is being selected; deselection or a
                // photo selection hides it.
                if (!selected || selectableItem is DoodlePhoto) {
                    hideKeyboardIfNeeded()
                }

                // Any selection change resets the smart-text undo history.
                smartTextUndoList.clear()
                updateSmartTextUndoButton()

                // Removing and re-adding an unlocked item re-inserts it into doodleView's item
                // list after the others.
                if (selected && selectableItem?.isLocked == false) {
                    doodleView.removeItem(selectableItem)
                    doodleView.addItem(selectableItem)
                }

                // The Edit button appears only for a selected unlocked item, and the close button
                // is shown whenever Edit is hidden.
                binding.buttonEditItem.visibility =
                    if (selected && selectableItem?.isLocked == false) View.VISIBLE
                    else View.GONE

                binding.buttonClose.visibility =
                    if (binding.buttonEditItem.visibility == View.VISIBLE) View.GONE
                    else View.VISIBLE

                binding.buttonEditItem.text =
                    if (selectableItem is DoodlePhoto) "Edit Photo"
                    else "Edit Text"

                // Locked placeholders skip the Edit button: selecting one opens the photo picker
                // or text editor at once. Unlocked items wait for a tap on Edit.
                if (selectableItem is DoodlePhoto && selected) {
                    doodlePhotoBeingEdited = selectableItem
                    if (doodlePhotoBeingEdited.isLocked) {
                        openPhotoPicker()
                    }
                } else if (selectableItem is DoodleText && selected) {
                    doodleTextBeingEdited = selectableItem
                    if (doodleTextBeingEdited!!.isLocked) {
                        openTextEditor()
                    }
                }
            }
        })

        // Routes doodleView's touches to touchGestureListener through a DoodleTouchDetector.
        doodleView.setDefaultTouchDetector(
            DoodleTouchDetector(
                requireActivity(),
                touchGestureListener
            )
        )
        doodleView.setEditAndPanEnabled(true)
        doodleView.setDrawDropShadow(true)
        // Last page index is 0 for single-page templates and 1 for two-page ones; the page buttons
        // compare currentPageNumber against it.
        doodleView.indexOfLastPage = if (cardTemplateChosen.isSinglePageTemplate) 0 else 1
        doodleView.setShape(DoodleShape.HAND_WRITE)

        // Replaces any earlier doodle view in the container.
        binding.doodleContainer.removeAllViews()
        binding.doodleContainer.addView(doodleView)
    }

    /**
     * Opening the picker always goes through the permission request; the picker fragment is added
     * only from photoPermissionWasGranted.
     */
    private fun openPhotoPicker() {
        requestPhotosPermission()
    }

    /**
     * Applies a picked photo to doodlePhotoBeingEdited as an immutable ARGB_8888 copy. A new photo
     * from the add sheet is not yet in doodleView, so it is centered: on a page bitmap 2000 wide
     * with a photo 1500 wide, x = 1000 − 750 = 250.
     */
    private fun handlePhotoPickerResult(pickedSwipeableAsset: SwipeableAsset) {
        val uri = pickedSwipeableAsset.uriString
        logMessage("User picked photo in CardDesignerFragment with path: ${pickedSwipeableAsset.relativePath}")

        val bitmap = getBitmapFromUri(Uri.parse(uri))
            .copy(Bitmap.Config.ARGB_8888, false)
        doodlePhotoBeingEdited.bitmap = bitmap

        if (doodlePhotoBeingEdited !in doodleView.allItems) {
            doodlePhotoBeingEdited.setLocation(
                doodleView.bitmap.width / 2f - doodlePhotoBeingEdited.bounds.width() / 2f,
                doodleView.bitmap.height / 2f - doodlePhotoBeingEdited.bounds.height() / 2f
            )
            doodleView.addItem(doodlePhotoBeingEdited)
        }

        // A filled placeholder ends deselected. An unlocked photo stays selected through the call
        // that skips the selection listener, so the item is not re-inserted and the undo list is
        // not cleared.
        if (doodlePhotoBeingEdited.isLocked) {
            touchGestureListener.setSelectedItem(null)
        } else {
            touchGestureListener.setSelectedItemWithoutCallingListener(
                doodlePhotoBeingEdited
            )
        }

        // The edit and close buttons are set by hand here because the selection listener was
        // skipped.
        binding.buttonEditItem.visibility =
            if (doodlePhotoBeingEdited.isLocked) View.GONE
            else View.VISIBLE

        binding.buttonEditItem.text = "Edit Photo"

        binding.buttonClose.visibility =
            if (binding.buttonEditItem.visibility == View.VISIBLE) View.GONE
            else View.VISIBLE

        doodleView.notifyItemFinishedDrawing(doodlePhotoBeingEdited)
    }

    /**
     * Loads the selected text item into the editor and opens the keyboard. The cursor goes to the
     * end, and untouched default text is fully selected so typing replaces it. Needs
     * doodleTextBeingEdited to be non-null; the assertions below throw otherwise.
     */
    private fun openTextEditor() {
        binding.textEditorLayout.editTextChangeText.setText(doodleTextBeingEdited?.text)
        binding.textEditorLayout.editTextChangeText.setSelection(binding.textEditorLayout.editTextChangeText.text.length)
        if (doodleTextBeingEdited?.text == "Enter your text here") {
            binding.textEditorLayout.editTextChangeText.selectAll()
        }

        binding.textEditorLayout.spinnerTextSize.text = doodleTextBeingEdited?.textSize!!.toInt().toString()
        binding.textEditorLayout.imageViewTextColor.setColorFilter(doodleTextBeingEdited?.textColor!!)
        binding.textEditorLayout.imageViewTextAlign.setImageResource(
            fetchImageAlignmentDrawable(
                doodleTextBeingEdited?.textAlignment!!
            )
        )
        binding.textEditorLayout.spinnerTypeface.text = doodleTextBeingEdited?.typefaceOption!!.fontName
        binding.textEditorLayout.spinnerTypeface.typeface = doodleTextBeingEdited?.typefaceOption!!.typeface

        // Both option panels are collapsed so the editor opens on its main row of buttons.
        binding.textEditorLayout.buttonHideFontOptions.callOnClick()
        binding.textEditorLayout.buttonHideSmartText.callOnClick()
        // Once the keyboard appears, the inset animation callback reveals the editor through
        // setVisibilityOfTextEditingControls.
        showKeyboard(binding.textEditorLayout.editTextChangeText)
    }

    /**
     * Adds the current page's template placeholders as locked items: page 0 takes the front-page
     * ones, page 1 the rest. Positions, sizes and text sizes are doubled; for example, a width of
     * 300 becomes 600. The placeholder drawable is scaled and center-cropped to the doubled size.
     */
    private fun addPlaceholders() {
        val placeholders = cardTemplateChosen.placeholders
            .filter {
                (doodleView.currentPageNumber == 0 && it.isOnFrontPage)
                        || (doodleView.currentPageNumber == 1 && !it.isOnFrontPage)
            }

        for (placeholder in placeholders) {
            when (placeholder) {
                is PhotoPlaceholder -> {
                    val placeholderPhoto = DoodlePhoto(
                        doodleView,
                        true,
                        placeholder.positionX * 2,
                        placeholder.positionY * 2,
                        placeholder.width * 2,
                        placeholder.rotation,
                        ThumbnailUtils.extractThumbnail(
                            BitmapFactory.decodeResource(requireContext().resources, R.drawable.placeholder),
                            placeholder.width * 2,
                            placeholder.height * 2
                        )
                    )
                    doodleView.addItem(placeholderPhoto)
                }

                is TextPlaceholder -> {
                    val placeholderText = DoodleText(
                        doodleView,
                        true,
                        placeholder.positionX * 2,
                        placeholder.positionY * 2,
                        placeholder.width * 2,
                        placeholder.rotation,
                        if (placeholder.useRandomMessage) {
                            // A text placeholder shows either a random message for the card's
                            // occasion or its fixed text.
                            fetchRandomMessageForOccasion(
                                cardTemplateChosen.occasion
                            )
                        } else placeholder.placeholderText,
                        placeholder.textSize * 2,
                        placeholder.textColor,
                        placeholder.textAlignment,
                        placeholder.typeface
                    )
                    doodleView.addItem(placeholderText)
                }
            }
        }

        // Refreshes once after all items have been added.
        doodleView.refresh()
    }

    /**
     * Moves the view to the page now in currentPageNumber by resetting the scale, labels and
     * background, adding placeholders if needed and clearing the selection. The inside page
     * requires insideLeftPageBackgroundImage and insidePageMirroring to be set, which the non-null
     * assertions enforce.
     */
    private fun changePage() {
        touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
        binding.textViewInstructions.text =
            if (doodleView.currentPageNumber == 0) "Customize the front page"
            else "Customize the inside page"
        // Example: on page 0 of a two-page template the buttons read Discard and Next Page; on
        // page 1 they read Previous Page and Preview & Send.
        binding.buttonPreviousStep.text = if (doodleView.currentPageNumber == 0) "Discard" else "Previous Page"
        binding.buttonNextStep.text = if (
            doodleView.indexOfLastPage > doodleView.currentPageNumber
        ) "Next Page"
        else "Preview & Send"
        val background = if (doodleView.currentPageNumber == 0) {
            cardTemplateChosen.frontPageBackgroundImage
        } else {
            cardTemplateChosen.insideLeftPageBackgroundImage!!
        }
        val bitmap = fetchAndScaleBitmapFromResource(
            requireActivity(),
            background
        )

        if (doodleView.currentPageNumber == 0) {
            doodleView.setNewBitmap(bitmap)
        } else {
            // The inside background is mirrored as the template's insidePageMirroring specifies.
            doodleView.setNewBitmap(
                mirrorBitmap(
                    bitmap,
                    cardTemplateChosen.insidePageMirroring!!
                )
            )
        }

        // Add the page's placeholders only if none are present yet.
        val pickedPhotos = doodleView.allItems.find {
            it is DoodleSelectableItemBase && it.isLocked
        }
        if (pickedPhotos == null) addPlaceholders()

        // Ends with no item selected and with the progress overlay from the page buttons hidden.
        touchGestureListener.setSelectedItem(null)
        binding.constraintLayoutProgressView.visibility = View.GONE
    }

    /**
     * Shows the text editor while the keyboard is up and restores the normal toolbars when it is
     * down. Called at the start and end of each keyboard inset animation and from onResume.
     * Passing true treats the keyboard as hidden whatever its real state.
     */
    fun setVisibilityOfTextEditingControls(hideControlsUnconditionally: Boolean? = null) {
        if (doodleTextBeingEdited == null) return
        // Any open size or alignment popup is closed on every change.
        balloon?.dismiss()

        val isKeyboardVisible = isKeyboardVisible(binding.root) &&
                hideControlsUnconditionally != true

        binding.textEditorLayout.constraintLayoutRoot.visibility =
            if (isKeyboardVisible) View.VISIBLE else View.GONE

        binding.constraintLayoutTopToolbar.visibility =
            if (isKeyboardVisible) View.GONE else View.VISIBLE

        // While editing, the bottom section takes the editor's height; otherwise it wraps its
        // content.
        binding.constraintLayoutBottomSection.setHeight(
            if (isKeyboardVisible) binding.textEditorLayout.root.height else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The smart-text spinner is always hidden here. A request cancelled by the keyboard
        // closing never hides it on its own.
        binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE

        if (!isKeyboardVisible) {
            openAiCoroutineJob?.cancel()
        }

        // Closing the keyboard on a locked placeholder text also deselects it; unlocked text stays
        // selected.
        if (!isKeyboardVisible && doodleTextBeingEdited!!.isLocked) {
            touchGestureListener.setSelectedItem(null)
        }
        touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
    }

    /**
     * Applies an alignment to the edited text and updates both the toolbar icon and the popup's
     * buttons. imageViews must be ordered left, center, right: all are dimmed first, then the one
     * matching the alignment is highlighted.
     */
    private fun setNewImageAlignmentValue(alignment: Layout.Alignment, imageViews: List<ImageView>) {
        doodleTextBeingEdited?.textAlignment = alignment

        binding.textEditorLayout.imageViewTextAlign.setImageResource(
            fetchImageAlignmentDrawable(alignment)
        )

        imageViews.forEach {
            it.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_on_background_contrast_2
                )
            )
        }

        when (alignment) {
            Layout.Alignment.ALIGN_NORMAL -> imageViews[0].setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_on_background_contrast_8
                )
            )

            Layout.Alignment.ALIGN_CENTER -> imageViews[1].setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_on_background_contrast_8
                )
            )

            Layout.Alignment.ALIGN_OPPOSITE -> imageViews[2].setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_on_background_contrast_8
                )
            )

            // The platform's hidden ALIGN_LEFT and ALIGN_RIGHT, which no card text uses.
            else -> {}
        }
    }

    /**
     * Wires the in-layout text editor; called once per view from onCreateView.
     */
    private fun initializeTextEditingViews() {
        // DISPATCH_MODE_STOP keeps the animation from being passed on to child views. Only start
        // and end recompute the controls, and onProgress returns the insets unchanged.
        ViewCompat.setWindowInsetsAnimationCallback(
            binding.root,
            object : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                override fun onStart(
                    animation: WindowInsetsAnimationCompat,
                    bounds: WindowInsetsAnimationCompat.BoundsCompat
                ): WindowInsetsAnimationCompat.BoundsCompat {
                    setVisibilityOfTextEditingControls()
                    return super.onStart(animation, bounds)
                }

                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    super.onEnd(animation)
                    setVisibilityOfTextEditingControls()
                }

                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    return insets
                }
            }
        )

        binding.textEditorLayout.editTextChangeText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit goes straight into the text item, including setText calls from
            // openTextEditor, smart-text replies and undo.
            override fun afterTextChanged(s: Editable?) {
                doodleTextBeingEdited?.text = s.toString()
                touchGestureListener.limitBound(false)
            }
        })

        binding.textEditorLayout.buttonConfirmText.setOnClickListener {
            hideKeyboardIfNeeded()
        }

        // The font and smart-text panels replace the two toggle buttons: opening either panel
        // hides both toggles, and each panel's hide button restores them.
        binding.textEditorLayout.buttonFontOptions.setOnClickListener {
            binding.textEditorLayout.constraintLayoutFontOptions.visibility = View.VISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.INVISIBLE

            binding.textEditorLayout.spinnerTextSize.text =
                doodleTextBeingEdited!!.textSize.toInt().toString()
        }

        binding.textEditorLayout.buttonHideFontOptions.setOnClickListener {
            binding.textEditorLayout.constraintLayoutFontOptions.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.VISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.VISIBLE
        }

        binding.textEditorLayout.buttonSmartText.setOnClickListener {
            binding.textEditorLayout.constraintLayoutSmartText.visibility = View.VISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.INVISIBLE
        }

        binding.textEditorLayout.buttonHideSmartText.setOnClickListener {
            binding.textEditorLayout.constraintLayoutSmartText.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.VISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.VISIBLE
        }

        // Text size popup. The seek bar works in offsets from 20: size 120 starts at progress 100,
        // and moving to 50 sets size 70. Each tap builds a new popup, stores it in balloon and
        // ties it to this fragment's lifecycle.
        binding.textEditorLayout.spinnerTextSize.setOnClickListener { view ->
            val minTextSize = 20

            balloon = Balloon.Builder(requireActivity())
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(8)
                .setAlpha(0.86f)
                .setCornerRadius(8f)
                .setFocusable(false)
                .setLayout(R.layout.greeting_card_maker_text_size_balloon_layout)
                .setBackgroundColorResource(R.color.white)
                .setLifecycleOwner(this)
                .build()

            balloon?.getContentView()?.findViewById<SeekBar>(R.id.seekBar_text_size)?.let {
                it.progress = doodleTextBeingEdited!!.textSize.toInt() - minTextSize
                it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        val newTextSize = progress + minTextSize
                        doodleTextBeingEdited?.textSize = newTextSize.toFloat()
                        binding.textEditorLayout.spinnerTextSize.text = newTextSize.toString()
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })
            }

            balloon?.getContentView()?.findViewById<ImageView>(R.id.button_close)?.let {
                it.setOnClickListener { balloon?.dismiss() }
            }

            balloon!!.showAsDropDown(view)
        }

        // The color dialog starts from the text's current color. Only Confirm applies a color, to
        // both the swatch and the item.
        binding.textEditorLayout.spinnerTextColor.setOnClickListener {
            val colorPickerDialogBuilder = ColorPickerDialog.Builder(requireContext())
                .setTitle("Text Color")
                .setPositiveButton(
                    "Confirm",
                    ColorListener { color, fromUser ->
                        binding.textEditorLayout.imageViewTextColor.setColorFilter(color)
                        doodleTextBeingEdited?.textColor = color
                    }
                )
                .setNegativeButton(
                    "Cancel"
                ) { dialogInterface, _ -> dialogInterface.dismiss() }
                .attachBrightnessSlideBar(true)
                .attachAlphaSlideBar(false)
                .setBottomSpace(12)
            colorPickerDialogBuilder.colorPickerView.setInitialColor(doodleTextBeingEdited!!.textColor)
            colorPickerDialogBuilder.show()
        }

        // Alignment popup. setNewImageAlignmentValue first marks the current alignment, then each
        // button applies its own.
        binding.textEditorLayout.spinnerTextAlign.setOnClickListener { view ->
            balloon = Balloon.Builder(requireActivity())
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(8)
                .setCornerRadius(8f)
                .setAlpha(0.86f)
                .setFocusable(false)
                .setLayout(R.layout.greeting_card_maker_text_align_balloon_layout)
                .setBackgroundColorResource(R.color.white)
                .setLifecycleOwner(this)
                .build()

            balloon!!.run {
                val imageViewAlignLeft =
                    getContentView().findViewById<ImageView>(R.id.imageView_alignment_left)
                val imageViewAlignCenter =
                    getContentView().findViewById<ImageView>(R.id.imageView_alignment_center)
                val imageViewAlignRight =
                    getContentView().findViewById<ImageView>(R.id.imageView_alignment_right)

                val imageViews = listOf(
                    imageViewAlignLeft,
                    imageViewAlignCenter,
                    imageViewAlignRight
                )

                setNewImageAlignmentValue(doodleTextBeingEdited!!.textAlignment, imageViews)

                imageViewAlignLeft.setOnClickListener {
                    setNewImageAlignmentValue(Layout.Alignment.ALIGN_NORMAL, imageViews)
                }

                imageViewAlignCenter.setOnClickListener {
                    setNewImageAlignmentValue(Layout.Alignment.ALIGN_CENTER, imageViews)
                }

                imageViewAlignRight.setOnClickListener {
                    setNewImageAlignmentValue(Layout.Alignment.ALIGN_OPPOSITE, imageViews)
                }

                getContentView().findViewById<ImageView>(R.id.button_close)?.let {
                    it.setOnClickListener { dismiss() }
                }

                showAsDropDown(view)
            }
        }

        binding.textEditorLayout.spinnerTypeface.setOnClickListener {
            showFontPickerBottomSheet()
        }

        // The three smart-text buttons differ only in the request type they send.
        binding.textEditorLayout.buttonSmartTextRewrite.setOnClickListener {
            performSmartTextRequest(SmartTextRequestType.REWRITE)
        }

        binding.textEditorLayout.buttonSmartTextLonger.setOnClickListener {
            performSmartTextRequest(SmartTextRequestType.LONGER)
        }

        binding.textEditorLayout.buttonSmartTextShorter.setOnClickListener {
            performSmartTextRequest(SmartTextRequestType.SHORTER)
        }

        // Pops the most recent saved text back into the editor, and the TextWatcher then writes it
        // into the item. The button is disabled whenever the list is empty, so last() is not
        // reached on an empty list.
        binding.textEditorLayout.buttonSmartTextUndo.setOnClickListener {
            binding.textEditorLayout.editTextChangeText.setText(smartTextUndoList.last())
            smartTextUndoList.removeAt(smartTextUndoList.lastIndex)
            updateSmartTextUndoButton()
        }
    }

    /**
     * Sends the current text to the chat completion API and replaces it with the reply. The job is
     * kept in openAiCoroutineJob so hiding the keyboard can cancel it. Because it runs in
     * lifecycleScope, it also ends with the fragment.
     */
    private fun performSmartTextRequest(requestType: SmartTextRequestType) {
        openAiCoroutineJob = lifecycleScope.launch {
            // The quota check counts this call before any network work, and a refused request ends
            // here without showing the spinner.
            if (userHasExceededQuota()) {
                return@launch
            }

            withContext(Dispatchers.Main) {
                binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.VISIBLE
            }

            // The API token is decrypted from two string resources on each request.
            val openAiApiKeyEncrypted = getString(R.string.open_ai_api_key_encrypted)
            val secretKey = getString(R.string.secret_key_for_apis)
            val openAiApiKey = decryptApiKey(openAiApiKeyEncrypted, secretKey)
            val openAI = OpenAI(
                token = openAiApiKey,
                timeout = Timeout(socket = 30.seconds),
                host = OpenAIHost(baseUrl = getString(R.string.url_open_ai_api))
            )

            // If user has too much text for "longer" operation, just use "rewrite".
            val actualRequestType =
                if (requestType == SmartTextRequestType.LONGER &&
                    doodleTextBeingEdited!!.text.length >= 300
                ) SmartTextRequestType.REWRITE else requestType

            // Words are counted by splitting on whitespace runs: "Happy day to you mom" gives 5,
            // so LONGER asks for about 7.5 words and SHORTER for about 3.5. A LONGER request on
            // text of 320 characters is sent as REWRITE.
            val userMessageLengthInWords = doodleTextBeingEdited!!
                .text
                .split("\\s+".toRegex())
                .size

            val prompt = when (actualRequestType) {
                SmartTextRequestType.REWRITE -> "Rewrite the user's greeting card message. The new message's length should be approximately the same as the length of the user's original message."
                SmartTextRequestType.LONGER -> "Extend the length of the user's greeting card message so it has about ${userMessageLengthInWords * 1.5} words."
                SmartTextRequestType.SHORTER -> "Shorten the length of the user's greeting card message so it has about ${userMessageLengthInWords * 0.7} words."
            }

            try {
                // The request has one system message with the instruction and one user message
                // with the current text, and the reply is capped at 300 tokens.
                val chatCompletionRequest = ChatCompletionRequest(
                    model = ModelId("gpt-3.5-turbo"),
                    messages = listOf(
                        ChatMessage(
                            role = Role.System,
                            content = prompt
                        ),
                        ChatMessage(
                            role = Role.User,
                            content = doodleTextBeingEdited?.text
                        )
                    ),
                    maxTokens = 300
                )
                val completion = openAI.chatCompletion(chatCompletionRequest)
                logMessage(completion.toString())
                withContext(Dispatchers.Main) {
                    binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE
                    // Only the first choice is used, and a reply without content leaves the text
                    // and undo list untouched. Otherwise the text before the reply is pushed first
                    // so undo can restore it.
                    val newText = completion.choices.firstOrNull()?.message?.content
                    if (newText != null) {
                        smartTextUndoList.add(binding.textEditorLayout.editTextChangeText.text.toString())
                        binding.textEditorLayout.editTextChangeText.setText(newText)
                        updateSmartTextUndoButton()
                    }
                }
            } catch (e: Throwable) {
                // On the JVM, kotlinx.coroutines' CancellationException is this same Java class,
                // so a cancelled job exits quietly, with no toast and without touching the
                // spinner. Any other failure hides the spinner and shows a toast.
                if (e is CancellationException) return@launch
                withContext(Dispatchers.Main) {
                    binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE
                    logMessage("Smart text request failed: $e")
                    Toast.makeText(
                        requireActivity(),
                        "Something went wrong. Please try again.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } finally {
                openAI.close()
            }
        }
    }

    /**
     * The counter is raised on every call, refused ones included, before the check. Example: calls
     * 1 to 50 pass, and the 51st makes the count 51 and is refused. The window restarts when more
     * than 86,400,000 ms (24 hours) have passed since the stored timestamp.
     */
    private suspend fun userHasExceededQuota(): Boolean {
        // A user is allowed at most 50 Photo Tools API calls per day (no limit in debug mode).

        // Reset the counter once a day has passed since the last reset.
        if (System.currentTimeMillis() - prefs.photoToolApiCallResetTimestamp > 86400000L) {
            prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis()
            prefs.numberOfPhotoToolApiCallsToday = 0
        }

        prefs.numberOfPhotoToolApiCallsToday += 1
        val userHasExceededQuota = prefs.numberOfPhotoToolApiCallsToday > 50 &&
                                   !isAppInDebugMode()

        // The refusal toast is shown on the main dispatcher.
        withContext(Dispatchers.Main) {
            if (userHasExceededQuota) {
                Toast.makeText(
                    requireActivity(),
                    "You have reached today's limit for this feature. Please try again tomorrow.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        return userHasExceededQuota
    }

    /**
     * Undo is dimmed to 0.2 alpha and disabled when there is nothing to restore.
     */
    internal fun updateSmartTextUndoButton() {
        val isNotEmpty = smartTextUndoList.isNotEmpty()

        binding.textEditorLayout.buttonSmartTextUndo.alpha = if (isNotEmpty) 1f else 0.2f
        binding.textEditorLayout.buttonSmartTextUndo.isEnabled = isNotEmpty
    }

    /**
     * ALIGN_NORMAL is shown with the left icon and ALIGN_OPPOSITE with the right icon.
     */
    private fun fetchImageAlignmentDrawable(alignment: Layout.Alignment): Int {
        return when (alignment) {
            Layout.Alignment.ALIGN_NORMAL -> R.drawable.ic_format_align_left

            Layout.Alignment.ALIGN_CENTER -> R.drawable.ic_format_align_center

            Layout.Alignment.ALIGN_OPPOSITE -> R.drawable.ic_format_align_right

            // The platform's hidden ALIGN_LEFT and ALIGN_RIGHT, which no card text uses.
            else -> R.drawable.ic_format_align_center
        }
    }

    /**
     * The keyboard is hidden while the font sheet is open and shown again whenever the sheet is
     * dismissed, including after a font is chosen. The sheet opens fully expanded with no
     * collapsed state.
     */
    private fun showFontPickerBottomSheet() {
        hideKeyboardIfNeeded()

        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val bottomSheetLayoutBinding =
            FontPickerBottomSheetLayoutBinding.inflate(
                LayoutInflater.from(requireActivity())
            )
        bottomSheetDialog?.setContentView(bottomSheetLayoutBinding.root)
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog?.behavior?.skipCollapsed = true
        bottomSheetDialog?.behavior?.peekHeight = 0

        bottomSheetLayoutBinding.buttonClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        // Picking a font updates the item and the typeface label, which is itself drawn in that
        // font, then closes the sheet.
        bottomSheetLayoutBinding.recyclerViewTypeface.adapter =
            FontPickerAdapter { typefaceOption, _ ->
                doodleTextBeingEdited?.setTypefaceOption(typefaceOption)
                binding.textEditorLayout.spinnerTypeface.text = typefaceOption.fontName
                binding.textEditorLayout.spinnerTypeface.typeface = typefaceOption.typeface
                bottomSheetDialog?.dismiss()
            }

        bottomSheetDialog?.setOnDismissListener {
            lifecycleScope.launch {
                showKeyboard(binding.textEditorLayout.editTextChangeText)
            }
        }

        bottomSheetDialog?.show()
    }

    /**
     * Both options first reset doodleView to its default scale around its center.
     */
    private fun showAddItemBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val bottomSheetLayoutBinding =
            AddItemBottomSheetLayoutBinding.inflate(
                LayoutInflater.from(requireActivity())
            )
        bottomSheetDialog?.setContentView(bottomSheetLayoutBinding.root)

        bottomSheetLayoutBinding.buttonClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        // Starts an unlocked photo 75% of the page bitmap's width (1500 for 2000) with no bitmap
        // yet. It is added to the view only when the picker result reaches
        // handlePhotoPickerResult.
        bottomSheetLayoutBinding.constraintLayoutNewPhoto.setOnClickListener {
            doodleView.setDoodleScale(doodleView.doodleDefaultScale, doodleView.width / 2f, doodleView.height / 2f)
            touchGestureListener.limitBound(false)

            doodlePhotoBeingEdited = DoodlePhoto(
                doodleView,
                false,
                0,
                0,
                (doodleView.bitmap.width * 0.75).toInt(),
                0f,
                null
            )
            openPhotoPicker()
            bottomSheetDialog?.dismiss()
        }

        // Adds an unlocked text at 1000, 1544, 64 narrower than the page bitmap, size 120, red and
        // centered. Its default text is the one openTextEditor fully selects. The item is added
        // and selected at once.
        bottomSheetLayoutBinding.constraintLayoutNewTextBox.setOnClickListener {
            doodleView.setDoodleScale(doodleView.doodleDefaultScale, doodleView.width / 2f, doodleView.height / 2f)
            touchGestureListener.limitBound(false)
            val doodleText = DoodleText(
                doodleView,
                false,
                1000,
                1544,
                doodleView.bitmap.width - 64,
                0f,
                "Enter your text here",
                120,
                ContextCompat.getColor(requireActivity(), R.color.pk_red),
                Layout.Alignment.ALIGN_CENTER,
                TypefaceOption.DEFAULT
            )
            doodleView.addItem(doodleText)
            touchGestureListener.setSelectedItem(doodleText)
            bottomSheetDialog?.dismiss()
        }

        bottomSheetDialog?.show()
    }

    /**
     * Builds a one-page PDF, 2000 by 3090, with the saved front page bitmap drawn unscaled at the
     * top-left corner. It is written to the external cache under the occasion's output name.
     * Throws if the front page bitmap cannot be loaded; if no output stream opens, the file is
     * returned without being written.
     */
    private fun fetchFinalPdfFile(): File {
        val frontPageFinalBitmap =
            getGreetingCardBitmapFromFile(requireActivity(), "card_front_page")!!
        val pdfDocument = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(
            2000,
            3090,
            1
        ).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas
        val x = 0f
        val y = 0f

        canvas.drawBitmap(frontPageFinalBitmap, x, y, null)
        pdfDocument.finishPage(page)

        val file = File(
            requireContext().externalCacheDir?.path +
                    "/" + cardTemplateChosen.occasion.outputFileName + ".pdf"
        )
        val outputStream: OutputStream? =
            requireContext().contentResolver.openOutputStream(Uri.fromFile(file))
        if (outputStream != null) {
            pdfDocument.writeTo(outputStream)
            outputStream.close()
        }
        pdfDocument.close()
        return file
    }

    /**
     * The file is produced on the IO dispatcher, then shared on the main dispatcher through
     * FileProvider under packageName + ".provider", with temporary read access and a MIME type
     * taken from the content resolver.
     */
    override fun onShareButtonClicked(outputFileType: OutputFileType) {
        lifecycleScope.launch(Dispatchers.IO) {
            val outputFile = fetchOutputFile(outputFileType)

            withContext(Dispatchers.Main) {
                val fileUri = FileProvider.getUriForFile(
                    requireActivity(),
                    requireActivity().packageName + ".provider",
                    outputFile
                )
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = requireActivity().contentResolver.getType(fileUri)
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(shareIntent, null))
            }
        }
    }

    /**
     * Resets BackupData, adds the file under Backups/<device name>/Greeting Cards/ with a
     * timestamped name such as "<outputFileName>-<timestamp>.pdf", and starts the backup on the
     * main dispatcher. This fragment then receives the BackupCopierInterface callbacks below. The
     * progress text depends on App.isManualBackup.
     */
    override fun onSaveToDriveButtonClicked(outputFileType: OutputFileType) {
        val message = if (App.isManualBackup) "Preparing file..."
                      else "Saving to ${getShortAppOrDriveName()}..."

        showProgressView(message)

        BackupData.instance.resetBackupData(true)

        lifecycleScope.launch(Dispatchers.IO) {
            val outputFile = fetchOutputFile(outputFileType)

            val fileNameWithoutExtension = cardTemplateChosen.occasion.outputFileName +
                    "-${getFormattedStringForFilename(System.currentTimeMillis())}"
            // The extension is the enum name in lowercase, for example PDF becomes "pdf".
            val fullMediaFileName = "$fileNameWithoutExtension.${outputFileType.name.lowercase()}"
            val relativeSavePath = "Backups/${App.deviceName}/Greeting Cards/$fullMediaFileName"

            BackupData.instance.addAssetToBackupFromFile(
                outputFile,
                relativeSavePath,
                fullMediaFileName,
                "Greeting Cards"
            )

            withContext(Dispatchers.Main) {
                saveCardToDrive()
            }
        }
    }

    /**
     * Writes the card to the Downloads directory with a MIME type matching the chosen format, then
     * reports the result with a toast.
     */
    override fun onSaveToPhoneButtonClicked(outputFileType: OutputFileType) {
        showProgressView("Saving to phone...", true)

        lifecycleScope.launch(Dispatchers.IO) {
            val outputFile = fetchOutputFile(outputFileType)

            val fileNameWithoutExtension = cardTemplateChosen.occasion.outputFileName +
                    "-${getFormattedStringForFilename(System.currentTimeMillis())}"
            val mimeType = when(outputFileType) {
                OutputFileType.PNG -> "image/png"
                OutputFileType.JPG -> "image/jpeg"
                OutputFileType.PDF -> "application/pdf"
            }

            val isImageSavedSuccessfully =
                saveGreetingCardFileToDownloadsDirectory(
                    requireActivity(),
                    Uri.fromFile(outputFile),
                    fileNameWithoutExtension,
                    mimeType
                )

            withContext(Dispatchers.Main) {
                dismissProgressView()
                Toast.makeText(
                    requireActivity(),
                    if (isImageSavedSuccessfully) "Your greeting card was saved to your phone!"
                    else "Failed to save greeting card to phone",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Every format derives from the front page. PNG returns the cached card_front_page.png itself,
     * the name onSaved uses for page 0; JPG converts that file; PDF draws the loaded bitmap.
     * Throws if externalCacheDir is null.
     */
    private fun fetchOutputFile(outputFileType: OutputFileType): File {
        return when (outputFileType) {
            OutputFileType.PNG -> {
                File("${requireActivity().externalCacheDir!!.path}/card_front_page.png")
            }

            OutputFileType.JPG -> {
                val jpgFileFromPng =
                    File("${requireActivity().externalCacheDir!!.path}/card_front_page.png")
                val jpgFileFromPngRenamedAndCompressed =
                    fetchRenamedAndCompressedJpgFileFromPngFile(jpgFileFromPng)
                jpgFileFromPngRenamedAndCompressed
            }

            OutputFileType.PDF -> fetchFinalPdfFile()
        }
    }

    /**
     * The wording depends on single-page versus two-page templates. Only the negative button
     * leaves the designer; the positive button just closes the dialog.
     */
    private fun showConfirmDiscardOrExitAlertDialog() {
        showAlertDialog {
            setTitle(
                resources.getString(
                    if (cardTemplateChosen.isSinglePageTemplate) R.string.greeting_card_alert_dialog_title_exit
                    else R.string.greeting_card_alert_dialog_title_discard
                )
            )

            setMessage(
                resources.getString(
                    if (cardTemplateChosen.isSinglePageTemplate) R.string.greeting_card_alert_dialog_message_exit
                    else R.string.greeting_card_alert_dialog_message_discard
                )
            )

            positiveButton(
                resources.getString(
                    if (cardTemplateChosen.isSinglePageTemplate) R.string.greeting_card_alert_dialog_positive_button_exit
                    else R.string.greeting_card_alert_dialog_positive_button_discard
                )
            ) {}

            negativeButton(
                resources.getString(
                    if (cardTemplateChosen.isSinglePageTemplate) R.string.greeting_card_alert_dialog_neutral_button_exit
                    else R.string.greeting_card_alert_dialog_neutral_button_discard
                )
            ) {
                mainViewModel.removeCurrentFragment()
            }
        }
    }

    /**
     * Progress and start notifications are passed to the interface's default implementations.
     */
    override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {
        super<BackupCopierInterface>.backupAssetDidProgress(asset, progress)
    }

    /**
     * After each copied asset, the drive data file and the rescan paths file are rewritten,
     * whether or not the copy succeeded.
     */
    override suspend fun backupCopierDidCompleteCopyAsset(asset: PhoneAsset, isSuccess: Boolean) {
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()
    }

    override suspend fun backupCopierDidStartCopyAsset(asset: PhoneAsset) {
        super<BackupCopierInterface>.backupCopierDidStartCopyAsset(asset)
    }

    /**
     * A manual backup ends with a dialog, a direct drive copy with a toast.
     */
    override fun backupCopierComplete() {
        dismissProgressView()

        if (App.isManualBackup) {
            showAlertDialog {
                setTitle("Success")
                setMessage("Your greeting card was prepared for backup! You can complete the backup process on your computer.")
                positiveButton("OK")
            }
        } else {
            Toast.makeText(
                requireActivity(),
                "Your greeting card was successfully copied to your drive!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun backupCopierCancelled() {
        dismissProgressView()
        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy greeting card to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    /**
     * The message comes from BackupData's status; any other status gets the generic text.
     */
    override fun backupCopierFailed() {
        dismissProgressView()

        val message = when (BackupData.instance.backupStatus) {
            BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
            BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }

        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Starts the photo pick flow. On Android 14+ with only selected-photos access, a dialog first
     * offers the Settings app, and "No thanks" continues to the picker with partial access.
     * Passing true skips that dialog. Otherwise MainActivity's
     * letFragmentHandlePermissionResultCount is raised and the system request is launched.
     */
    fun requestPhotosPermission(userAffirmedSelectedPhotosChoice: Boolean = false) {
        // If user doesn't have full access due to "Selected Photos" permission on API 34+
        val userHasPreviouslyGrantedSelectedPhotosPermission =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && userGrantedPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    && !userGrantedPermission(Manifest.permission.READ_MEDIA_IMAGES)

        // In this situation, ask the user what they want to do.
        if (userHasPreviouslyGrantedSelectedPhotosPermission && !userAffirmedSelectedPhotosChoice) {
            logMessage("User previously granted \"Selected Photos\" permission on Android 14+. Prompting them to change it via the Settings app.")
            AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                .setTitle("$longAppName doesn’t have full access to your photos and videos.")
                .setMessage("You can follow these steps to give this app full access to your media:\n\nOpen Settings app  ➝  Permissions  ➝  Photos & Videos  ➝  Allow all\n")
                .setPositiveButton("Open Settings app") { _, _ ->
                    logMessage("User chose to go to the Settings app to hopefully change their \"Selected Photos\" permission.")
                    navigateToAppSettingsScreen(requireActivity())
                }
                .setNegativeButton("No thanks") { _, _ ->
                    logMessage("User chose not to go to the Settings app to change their \"Selected Photos\" permission.")
                    photoPermissionWasGranted()
                }
                .show()

        } else {
            val activity = (requireActivity() as MainActivity)
            activity.letFragmentHandlePermissionResultCount += 1
            photosPermissionLauncher.launch(fetchPhotosPermissionsToRequest())
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts, as
     * registerForActivityResult requires. Branches are checked in order: full media on 13+,
     * selected photos on 14+, legacy storage on 12 and below; any grant continues to
     * photoPermissionWasGranted. A denial for which the system gives no rationale, typically a
     * permanent refusal, points to Settings; other denials offer Retry.
     */
    private val photosPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted: Map<String, Boolean> ->
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                &&
                (isGranted[Manifest.permission.READ_MEDIA_IMAGES] == true || isGranted[Manifest.permission.READ_MEDIA_VIDEO] == true)
            ) {
                logMessage("User granted \"All Photos\" permission on Android 13+")
                photoPermissionWasGranted()

            } else if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                isGranted[Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED] == true
            ) {
                logMessage("User granted \"Selected Photos\" permission on Android 14+")
                photoPermissionWasGranted()

            } else if (isGranted[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true) {
                logMessage("User granted \"All Photos\" permission on Android 12 or below")
                photoPermissionWasGranted()

            } else if (isGranted.filterValues { !it }.any { entry ->
                    !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), entry.key)
                }) {
                logMessage("User declined to grant any Photos permission again, so prompting them to enable it in the Settings app.")
                AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                    .setTitle("Photos permission required")
                    .setMessage("To use this feature, we need permission to access your photos. Please enable this permission in the Settings app.")
                    .setPositiveButton("Go to Settings app") { _, _ ->
                        navigateToAppSettingsScreen(requireActivity())
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            } else {
                logMessage("User declined to grant any Photos permission, so prompting them to retry.")
                AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                    .setTitle("Photos permission needed")
                    .setMessage("We need access to your photos to use this feature.")
                    .setPositiveButton("Retry") { _, _ ->
                        requestPhotosPermission()
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }

    /**
     * Updates the stored permission state, then sends the edited photo's bounds and lock flag
     * under "dateForPhotoPickerAlbumFragment" before adding PhotoPickerAlbumFragment. The picked
     * asset comes back through the "dataForCardDesignerFragment" listener in onCreateView.
     */
    fun photoPermissionWasGranted() {
        setPhotosPermissionStateAndMaybeRescan(requireActivity() as MainActivity)

        setFragmentResult("dateForPhotoPickerAlbumFragment", bundleOf(
            "photoToolOperation" to PhotoToolOperation.GREETING_CARD_MAKER,
            "doodlePhotoBounds" to doodlePhotoBeingEdited.bounds,
            "isLocked" to doodlePhotoBeingEdited.isLocked
        ))
        mainViewModel.addFragment(PhotoPickerAlbumFragment())
    }

    override fun onResume() {
        super.onResume()
        // Hide the text editing controls when returning to this screen.
        setVisibilityOfTextEditingControls(hideControlsUnconditionally = true)
    }

    /**
     * The sheet is dismissed so its window does not outlive the view, and the back stack listener,
     * which reads binding, is removed from parentFragmentManager.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        bottomSheetDialog?.dismiss()
        onBackStackChangeListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
        }
    }
}

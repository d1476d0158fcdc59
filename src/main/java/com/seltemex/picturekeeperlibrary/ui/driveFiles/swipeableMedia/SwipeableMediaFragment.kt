package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSwipeableMediaBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DRIVE_FILES_DELETED_RESULT_KEY
import com.seltemex.picturekeeperlibrary.ui.driveFiles.findCachedDriveAsset
import com.seltemex.picturekeeperlibrary.ui.driveFiles.openDriveFileInfo
import com.seltemex.picturekeeperlibrary.ui.driveFiles.shareDriveFiles
import com.seltemex.picturekeeperlibrary.ui.immich.FindPhotoFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoEditorFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.SnapToDriveFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.ui.CameraScanFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.CardTemplateFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The full-screen viewer of the drive's files. It opens on one file of a list and moves through
 * the list by swiping or with the previous and next buttons. Its toolbars share the shown file,
 * show its file info, open the photo tools on a photo and delete the file from the drive; a tap
 * on the file hides or shows them.
 *
 * The files come as SwipeableAssets in the arguments; what the drive scan knows about each (size,
 * dates, the document to delete) is looked up by its path when needed, so a file that went
 * missing from the drive is told apart when it is used.
 */
class SwipeableMediaFragment : BaseFragment() {

    private var _binding: FragmentSwipeableMediaBinding? = null

    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!

    override var statusBarColor: Int = R.color.black
    override var isStatusBarColorLight: Boolean = false
    override var navigationBarColor: Int = R.color.black
    override var isNavigationBarColorLight: Boolean = false

    private val mainViewModel: MainViewModel by activityViewModels()

    /** The files to swipe through; a deleted file is taken out of it. */
    private lateinit var swipeableAssets: ArrayList<SwipeableAsset>
    private lateinit var adapter: SwipeableMediaAdapter
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private var areToolbarsVisible = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSwipeableMediaBinding.inflate(inflater, container, false)

        val arguments = requireArguments()
        swipeableAssets = BundleCompat.getParcelableArrayList(arguments, ARG_SWIPEABLE_ASSETS, SwipeableAsset::class.java)
            ?: arrayListOf()

        adapter = SwipeableMediaAdapter(swipeableAssets, this) { toggleToolbars() }
        binding.viewPager.adapter = adapter
        binding.viewPager.currentItem = arguments.getInt(ARG_SELECTED_INDEX, 0)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The file swiped away stops playing; the one shown is where the viewer reopens.
                adapter.stopVideo()
                requireArguments().putInt(ARG_SELECTED_INDEX, position)
                updateNavigationButtons()
                updatePhotoToolsButton()
            }
        })

        binding.buttonClose.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }
        binding.buttonPhotoNavigationPrevious.setOnClickListener {
            binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, true)
        }
        binding.buttonPhotoNavigationNext.setOnClickListener {
            binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
        }
        binding.buttonShare.setOnClickListener {
            val swipeableAsset = shownAsset ?: return@setOnClickListener
            shareDriveFiles(this, listOf(swipeableAsset))
        }
        binding.buttonFileInfo.setOnClickListener {
            val swipeableAsset = shownAsset ?: return@setOnClickListener
            val usbAsset = findCachedDriveAsset(swipeableAsset.relativePath)
            if (usbAsset == null) {
                Toast.makeText(requireContext(), R.string.swipeable_media_file_missing, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            openDriveFileInfo(this, mainViewModel, listOf(usbAsset))
        }
        binding.buttonDelete.setOnClickListener {
            val swipeableAsset = shownAsset ?: return@setOnClickListener
            showAlertDialog {
                setTitle(getString(R.string.swipeable_media_delete_title))
                setMessage(getString(R.string.drive_files_delete_message))
                positiveButton(getString(R.string.drive_files_delete)) { deleteFromDrive(swipeableAsset) }
                negativeButton()
            }
        }

        initializePhotoToolsBottomSheet()
        updateNavigationButtons()
        updatePhotoToolsButton()
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        adapter.stopVideo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.stopVideo()
        _binding = null
    }

    private val shownAsset: SwipeableAsset?
        get() = swipeableAssets.getOrNull(binding.viewPager.currentItem)

    /**
     * The photo tools sheet (binding.bottomSheet) opens from the photo tools button, which shows
     * on photos only, and closes with its close button or Back. A tool's tile opens the tool on
     * the shown photo, handing it the photo and how it is framed; the tool saves its result on the
     * drive beside the photo.
     */
    private fun initializePhotoToolsBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet.root)
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                hidePhotoToolsOnBackPressed.isEnabled = newState != BottomSheetBehavior.STATE_HIDDEN
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, hidePhotoToolsOnBackPressed)

        binding.bottomSheet.buttonClose.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        binding.buttonPhotoTools.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        with(binding.bottomSheet.photoToolsLayout) {
            // These make or find photos rather than change the one shown, so they open on their own.
            constraintLayoutGreetingCardMaker.setOnClickListener { openOtherTool(CardTemplateFragment()) }
            constraintLayoutFindPhoto.setOnClickListener { openOtherTool(FindPhotoFragment()) }
            constraintLayoutSnapToDrive.setOnClickListener { openOtherTool(SnapToDriveFragment()) }
            constraintLayoutPhotoScanner.setOnClickListener { openOtherTool(CameraScanFragment()) }

            // Magic erase and the AI tools each open their own screen the way the editor's tile
            // does, with the result key that screen listens on.
            constraintLayoutMagicErase.setOnClickListener {
                openPhotoTool(PhotoToolOperation.MAGIC_ERASE, "dataForMagicEraseFragment", MagicEraseFragment())
            }
            constraintLayoutRetouch.setOnClickListener {
                openPhotoTool(PhotoToolOperation.RETOUCH, "dataForPhotoToolsResultFragment", PhotoToolsResultFragment())
            }
            constraintLayoutColorize.setOnClickListener {
                openPhotoTool(PhotoToolOperation.COLORIZE, "dataForPhotoToolsResultFragment", PhotoToolsResultFragment())
            }
            constraintLayoutRenaissance.setOnClickListener {
                openPhotoTool(PhotoToolOperation.RENAISSANCE, "dataForPhotoToolsResultFragment", PhotoToolsResultFragment())
            }
            constraintLayoutCaricature.setOnClickListener {
                openPhotoTool(PhotoToolOperation.CARICATURE, "dataForPhotoToolsResultFragment", PhotoToolsResultFragment())
            }
            constraintLayoutCartoon.setOnClickListener {
                openPhotoTool(PhotoToolOperation.CARTOON, "dataForPhotoToolsResultFragment", PhotoToolsResultFragment())
            }

            constraintLayoutPhotoEditor.setOnClickListener {
                val swipeableAsset = shownAsset ?: return@setOnClickListener
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                // The result is set first: the editor reads it as soon as it listens for it.
                setFragmentResult(
                    "dataForPhotoEditorFragment",
                    bundleOf(
                        "originalSwipeableAsset" to swipeableAsset,
                        "photoToolOperation" to PhotoToolOperation.PHOTO_EDITOR,
                        "imageZoomState" to ImageZoomState(1f, 0.5f, 0.5f)
                    )
                )
                mainViewModel.addFragment(PhotoEditorFragment())
            }
        }
    }

    /**
     * Opens [fragment], the screen of [operation], on the shown photo, handing it the photo under
     * [resultKey], the key that screen listens on; the result is set first, as for the editor.
     */
    private fun openPhotoTool(operation: PhotoToolOperation, resultKey: String, fragment: BaseFragment) {
        val swipeableAsset = shownAsset ?: return
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        setFragmentResult(
            resultKey,
            bundleOf(
                "originalSwipeableAsset" to swipeableAsset,
                "photoToolOperation" to operation,
                "imageZoomState" to ImageZoomState(1f, 0.5f, 0.5f)
            )
        )
        mainViewModel.addFragment(fragment)
    }

    /** Closes the photo tools sheet and opens [fragment], a tool that doesn't take the shown photo. */
    private fun openOtherTool(fragment: BaseFragment) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        mainViewModel.addFragment(fragment)
    }

    /** While the photo tools sheet is open, Back closes it. */
    private val hidePhotoToolsOnBackPressed = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /** The photo tools work on photos, so their button shows only while a photo is shown. */
    private fun updatePhotoToolsButton() {
        val fileName = shownAsset?.relativePath?.substringAfterLast('/') ?: ""
        binding.buttonPhotoTools.visibility = if (isImageFile(fileName)) View.VISIBLE else View.GONE
    }

    /**
     * Deletes the file from the drive off the main thread. On success it leaves the list (and the
     * viewer, when it was the last), and the drive-files list beneath is told to show the drive
     * without it; otherwise the user is told it is still there.
     */
    private fun deleteFromDrive(swipeableAsset: SwipeableAsset) {
        lifecycleScope.launch {
            val wasDeleted = withContext(Dispatchers.IO) {
                findCachedDriveAsset(swipeableAsset.relativePath)?.deleteThisAsset() ?: false
            }
            logMessage(TAG, "Deleting ${swipeableAsset.relativePath} from the drive ${if (wasDeleted) "succeeded" else "failed"}")
            if (_binding == null) return@launch
            if (!wasDeleted) {
                Toast.makeText(requireContext(), R.string.swipeable_media_delete_failed, Toast.LENGTH_LONG).show()
                return@launch
            }
            setFragmentResult(DRIVE_FILES_DELETED_RESULT_KEY, bundleOf())
            val index = swipeableAssets.indexOf(swipeableAsset)
            swipeableAssets.remove(swipeableAsset)
            adapter.stopVideo()
            adapter.notifyDataSetChanged()
            if (swipeableAssets.isEmpty()) {
                mainViewModel.removeCurrentFragment()
                return@launch
            }
            // The next file takes the deleted one's place; after the last, the one before it.
            binding.viewPager.currentItem = index.coerceAtMost(swipeableAssets.size - 1)
            updateNavigationButtons()
            updatePhotoToolsButton()
        }
    }

    private fun toggleToolbars() {
        areToolbarsVisible = !areToolbarsVisible
        val visibility = if (areToolbarsVisible) View.VISIBLE else View.GONE
        binding.constraintLayoutTopToolbar.visibility = visibility
        binding.viewTopToolbarBackgroundTint.visibility = visibility
        binding.constraintLayoutBottomToolbar.visibility = visibility
        binding.viewBottomToolbarBackgroundTint.visibility = visibility
        updateNavigationButtons()
    }

    /** Previous and next show with the toolbars, where there is a file to move to. */
    private fun updateNavigationButtons() {
        val position = binding.viewPager.currentItem
        binding.buttonPhotoNavigationPrevious.visibility =
            if (areToolbarsVisible && position > 0) View.VISIBLE else View.GONE
        binding.buttonPhotoNavigationNext.visibility =
            if (areToolbarsVisible && position < swipeableAssets.size - 1) View.VISIBLE else View.GONE
    }

    companion object {
        private const val ARG_SWIPEABLE_ASSETS = "swipeableAssets"
        private const val ARG_SELECTED_INDEX = "selectedIndex"

        /** The viewer on [swipeableAssets], showing the one at [selectedIndex] first. */
        fun newInstance(swipeableAssets: ArrayList<SwipeableAsset>, selectedIndex: Int): SwipeableMediaFragment {
            return SwipeableMediaFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_SWIPEABLE_ASSETS, swipeableAssets)
                    putInt(ARG_SELECTED_INDEX, selectedIndex)
                }
            }
        }
    }
}

package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveFileFlatBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.gridAssetReverseCreationDateComparator
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logSpanSizeLookupExceptionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The drive-files tab: every file of one kind (photos, videos, contacts, music, or the photos and
 * videos most recently put on the drive) found under one folder of the drive, at any depth, newest
 * first under a header for each day. Photos and videos show as a grid of thumbnails, other files
 * as rows. A tap opens the file in the full-screen viewer, with the rest of the list to swipe
 * through; a long press starts selecting files to share, delete or see the file info of together.
 *
 * The list is read from the tree the drive scan holds in memory (PKDrive.rootDirectory), which the
 * copy and delete methods of UsbAsset keep in step with the drive.
 */
class DriveFileFlatFragment : BaseFragment() {

    private var _binding: FragmentDriveFileFlatBinding? = null

    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!

    override var isBottomNavigationViewVisible = true

    private val mainViewModel: MainViewModel by activityViewModels()

    /** The kind of file shown; the tabs change it, and it is kept in the arguments. */
    private lateinit var viewMode: DriveFileFlatViewMode

    /** The folder whose files are shown, relative to the drive root ("" for the whole drive). */
    private lateinit var relativePath: String

    private val flatViewAssets = ArrayList<FlatViewAsset>()
    private lateinit var adapter: DriveFileFlatAdapter

    /** The list being built; a newer request (another tab) cancels it. */
    private var loadJob: Job? = null

    /** While selecting, Back ends the selection instead of leaving the tab. */
    private val endSelectionOnBackPressed = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            endSelecting()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDriveFileFlatBinding.inflate(inflater, container, false)

        val arguments = requireArguments()
        viewMode = BundleCompat.getParcelable(arguments, ARG_VIEW_MODE, DriveFileFlatViewMode::class.java)
            ?: DriveFileFlatViewMode.PHOTOS
        relativePath = arguments.getString(ARG_RELATIVE_PATH, "")

        initializeTabs()
        initializeRecyclerView()
        initializeSelectionToolbar()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, endSelectionOnBackPressed)

        // The viewer deleted files from the drive; they are gone from the tree as well.
        setFragmentResultListener(DRIVE_FILES_DELETED_RESULT_KEY) { _, _ ->
            showAssets()
        }

        showAssets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Selection lives on the assets themselves, which other screens list too.
        clearSelection()
        loadJob?.cancel()
        _binding = null
    }

    /** One tab a view mode, in the enum's order, so a tab's position is its mode's ordinal. */
    private fun initializeTabs() {
        val tabLayout = binding.tabLayoutViewMode
        DriveFileFlatViewMode.entries.forEach { mode ->
            tabLayout.addTab(tabLayout.newTab().setText(fetchViewModeTitle(mode)), mode == viewMode)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewMode = DriveFileFlatViewMode.entries[tab.position]
                requireArguments().putParcelable(ARG_VIEW_MODE, viewMode)
                endSelecting()
                showAssets()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {
                binding.recyclerView.scrollToPosition(0)
            }
        })
    }

    private fun initializeRecyclerView() {
        adapter = DriveFileFlatAdapter(
            flatViewAssets,
            onAssetSelected = { asset, index -> onAssetTapped(asset, index) },
            onLongPressEnabled = { startSelecting() }
        )
        val layoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
        // Photos and videos take one cell of the grid; headers and other files a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return try {
                    val asset = flatViewAssets[position]
                    if (asset is UsbAsset && (asset.assetType == PKAssetType.PHOTO || asset.assetType == PKAssetType.VIDEO)) {
                        1
                    } else {
                        GRID_SPAN_COUNT
                    }
                } catch (exception: IndexOutOfBoundsException) {
                    // The grid can ask about a position of the old list while a new one is shown.
                    logSpanSizeLookupExceptionEvent(
                        "Span size asked for position $position of ${flatViewAssets.size} in $viewMode: ${exception.message}"
                    )
                    GRID_SPAN_COUNT
                }
            }
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
    }

    private fun initializeSelectionToolbar() {
        binding.buttonCancelSelection.setOnClickListener { endSelecting() }

        binding.buttonShareSelected.setOnClickListener {
            val selectedAssets = selectedAssets
            if (selectedAssets.isEmpty()) {
                Toast.makeText(requireContext(), R.string.drive_files_nothing_selected, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            shareDriveFiles(this, selectedAssets.map { it.toSwipeableAsset() })
        }

        binding.buttonFileInfoSelected.setOnClickListener {
            val selectedAssets = selectedAssets
            if (selectedAssets.isEmpty()) {
                Toast.makeText(requireContext(), R.string.drive_files_nothing_selected, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            openDriveFileInfo(this, mainViewModel, selectedAssets)
        }

        binding.buttonDeleteSelected.setOnClickListener {
            val selectedAssets = selectedAssets
            if (selectedAssets.isEmpty()) {
                Toast.makeText(requireContext(), R.string.drive_files_nothing_selected, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showAlertDialog {
                setTitle(resources.getQuantityString(R.plurals.drive_files_delete_title, selectedAssets.size, selectedAssets.size))
                setMessage(getString(R.string.drive_files_delete_message))
                positiveButton(getString(R.string.drive_files_delete)) { deleteAssets(selectedAssets) }
                negativeButton()
            }
        }
    }

    private val selectedAssets: List<UsbAsset>
        get() = flatViewAssets.filterIsInstance<UsbAsset>().filter { it.isSelected() }

    /**
     * While selecting, a tap picks or drops the file; otherwise it opens the viewer on it, with the
     * files of the list around it to swipe to.
     */
    private fun onAssetTapped(asset: UsbAsset, index: Int) {
        if (adapter.isSelecting) {
            asset.setSelected(!asset.isSelected())
            // A true payload rebinds the selection marks only.
            adapter.notifyItemChanged(index, true)
            updateSelectionCount()
            return
        }
        val files = flatViewAssets.filterIsInstance<UsbAsset>()
        mainViewModel.addFragment(
            SwipeableMediaFragment.newInstance(
                ArrayList(files.map { it.toSwipeableAsset() }),
                files.indexOf(asset)
            )
        )
    }

    /** The adapter has just entered selection mode on a long press. */
    private fun startSelecting() {
        binding.constraintLayoutSelectionToolbar.visibility = View.VISIBLE
        endSelectionOnBackPressed.isEnabled = true
        updateSelectionCount()
    }

    private fun endSelecting() {
        val binding = _binding ?: return
        clearSelection()
        if (adapter.isSelecting) {
            adapter.isSelecting = false
            adapter.notifyItemRangeChanged(0, adapter.itemCount, true)
        }
        binding.constraintLayoutSelectionToolbar.visibility = View.GONE
        endSelectionOnBackPressed.isEnabled = false
    }

    private fun clearSelection() {
        flatViewAssets.forEach { if (it is UsbAsset && it.isSelected()) it.setSelected(false) }
    }

    private fun updateSelectionCount() {
        val count = selectedAssets.size
        binding.textViewSelectionCount.text = resources.getQuantityString(R.plurals.drive_files_selected_count, count, count)
    }

    /**
     * Deletes the files from the drive off the main thread, then shows the list without them. A
     * file the drive refused to delete stays in the list, and the user is told how many did.
     */
    private fun deleteAssets(assets: List<UsbAsset>) {
        lifecycleScope.launch {
            val failedCount = withContext(Dispatchers.IO) {
                assets.count { !it.deleteThisAsset() }
            }
            logMessage(TAG, "Deleted ${assets.size - failedCount} of ${assets.size} files from the drive")
            if (_binding == null) return@launch
            endSelecting()
            showAssets()
            if (failedCount > 0) {
                Toast.makeText(
                    requireContext(),
                    resources.getQuantityString(R.plurals.drive_files_delete_failed, failedCount, failedCount),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Builds the list for the current mode off the main thread and shows it, or says why there is
     * nothing to show: no scanned drive (or no such folder on it), or no file of this kind.
     */
    private fun showAssets() {
        loadJob?.cancel()
        binding.progressBar.visibility = View.VISIBLE
        binding.textViewNoFiles.visibility = View.GONE
        val mode = viewMode
        loadJob = lifecycleScope.launch {
            val directory = findCachedDriveAsset(relativePath)
            val assets = if (directory == null) {
                ArrayList()
            } else {
                withContext(Dispatchers.Default) { fetchFlatViewAssets(directory, mode) }
            }
            val binding = _binding ?: return@launch
            flatViewAssets.clear()
            flatViewAssets.addAll(assets)
            adapter.notifyDataSetChanged()
            binding.progressBar.visibility = View.GONE
            if (assets.isEmpty()) {
                // A scanned drive without the folder has no files of this kind either.
                binding.textViewNoFiles.text = if (PKDrive.instance.rootDirectory == null) {
                    getString(R.string.drive_files_no_drive)
                } else {
                    getString(fetchNoFilesMessage(mode))
                }
                binding.textViewNoFiles.visibility = View.VISIBLE
            }
        }
    }

    private fun fetchViewModeTitle(mode: DriveFileFlatViewMode): Int = when (mode) {
        DriveFileFlatViewMode.PHOTOS -> R.string.drive_files_tab_photos
        DriveFileFlatViewMode.VIDEOS -> R.string.drive_files_tab_videos
        DriveFileFlatViewMode.CONTACTS -> R.string.drive_files_tab_contacts
        DriveFileFlatViewMode.MUSIC -> R.string.drive_files_tab_music
        DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS -> R.string.drive_files_tab_recents
    }

    private fun fetchNoFilesMessage(mode: DriveFileFlatViewMode): Int = when (mode) {
        DriveFileFlatViewMode.PHOTOS -> R.string.drive_files_no_photos
        DriveFileFlatViewMode.VIDEOS -> R.string.drive_files_no_videos
        DriveFileFlatViewMode.CONTACTS -> R.string.drive_files_no_contacts
        DriveFileFlatViewMode.MUSIC -> R.string.drive_files_no_music
        DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS -> R.string.drive_files_no_recents
    }

    companion object {
        private const val ARG_VIEW_MODE = "viewMode"
        private const val ARG_RELATIVE_PATH = "relativePath"
        private const val GRID_SPAN_COUNT = 3

        /**
         * The tab showing the files of kind [viewMode] under the folder at [relativePath],
         * relative to the drive root ("" for the whole drive).
         */
        fun newInstance(viewMode: DriveFileFlatViewMode, relativePath: String): DriveFileFlatFragment {
            return DriveFileFlatFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_VIEW_MODE, viewMode)
                    putString(ARG_RELATIVE_PATH, relativePath)
                }
            }
        }

        /**
         * The rows of the list for [viewMode]: the files of that kind anywhere under [directory],
         * newest first, each day's files under a header naming the day. Files are dated by when
         * they were created, except in RECENTS_PHOTOS_AND_VIDEOS, which lists photos and videos by
         * when they were last written to the drive.
         */
        fun fetchFlatViewAssets(directory: UsbAsset, viewMode: DriveFileFlatViewMode): ArrayList<FlatViewAsset> {
            val files = when (viewMode) {
                DriveFileFlatViewMode.PHOTOS -> directory.fetchRecursiveUnsortedPhotoAssets()
                DriveFileFlatViewMode.VIDEOS -> directory.fetchRecursiveUnsortedVideoAssets()
                DriveFileFlatViewMode.CONTACTS -> directory.fetchRecursiveUnsortedContactAssets()
                DriveFileFlatViewMode.MUSIC -> directory.fetchRecursiveUnsortedMusicAssets()
                DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS -> directory.fetchRecursiveUnsortedMediaAssets()
            }
            val isRecents = viewMode == DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS
            // Both sorts are stable, so files of the same time keep the drive's order.
            val sortedFiles = if (isRecents) {
                files.sortedByDescending { it.modificationTimestamp }
            } else {
                files.sortedWith(gridAssetReverseCreationDateComparator)
            }

            val headerDateFormat = SimpleDateFormat(HEADER_DATE_PATTERN, Locale.getDefault())
            val flatViewAssets = ArrayList<FlatViewAsset>()
            var currentDayTimestamp: Long? = null
            sortedFiles.forEach { file ->
                val dayTimestamp = if (isRecents) file.startOfModificationDayTimestamp else file.startOfCreationDayTimestamp
                if (dayTimestamp != currentDayTimestamp) {
                    flatViewAssets.add(HeaderAsset(headerDateFormat.format(Date(dayTimestamp))))
                    currentDayTimestamp = dayTimestamp
                }
                flatViewAssets.add(file)
            }
            return flatViewAssets
        }

        /** For example "Monday, March 4, 2024" (in the user's language). */
        private const val HEADER_DATE_PATTERN = "EEEE, MMMM d, yyyy"
    }
}

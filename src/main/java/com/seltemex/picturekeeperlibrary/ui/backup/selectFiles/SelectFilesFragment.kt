package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.net.Uri
import android.os.Build
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSelectFilesBinding
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.models.fetchPhoneAssetsFromMediaStore
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lets the user pick the phone's files to back up. It opens on the phone's folders (albums);
 * picking a folder picks all its files, and opening it lists them to pick one by one. Files the
 * transfer records show on the drive already carry a check mark, and can be picked again.
 * "Back up" queues the picked files as a SELECT_FILES backup and goes on to the copier.
 */
class SelectFilesFragment : BaseFragment(), SelectFilesInterface {

    private var _binding: FragmentSelectFilesBinding? = null
    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /** One directory asset per folder of the phone, its files in its files list. */
    private val folders = ArrayList<PKAsset>()

    /** What the list shows: the folders, or the files of the open folder. */
    private val shownAssets = ArrayList<PKAsset>()
    private var openFolder: PKAsset? = null
    private lateinit var adapter: SelectFilesAdapter

    /** The first-use hint is offered once per list shown. */
    private var tooltipOfferedForShownList = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSelectFilesBinding.inflate(inflater, container, false)

        adapter = SelectFilesAdapter(shownAssets, this, this)
        binding.recyclerView.layoutManager = selectFilesGridLayoutManager(requireContext(), shownAssets)
        binding.recyclerView.adapter = adapter

        binding.buttonBack.setOnClickListener { goBack() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBack()
            }
        })
        binding.buttonSelectOrDeselectAll.setOnClickListener {
            assetsWereSelected(ArrayList(shownAssets), 0, shownAssets.size, true)
        }
        binding.buttonStartBackup.setOnClickListener { startBackupOfSelectedFiles() }
        binding.infoFab.setOnClickListener {
            showAlertDialog {
                setTitle(getString(R.string.select_files_info_title))
                setMessage(getString(R.string.select_files_info_message))
                positiveButton(getString(R.string.common_ok))
            }
        }

        showList(null)
        loadPhoneFolders()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** Reads the phone's files off the main thread and groups them into their folders. */
    private fun loadPhoneFolders() {
        binding.progressViewWithText.progressMessageTextView.text = getString(R.string.select_files_loading)
        binding.progressViewWithText.root.visibility = View.VISIBLE
        lifecycleScope.launch {
            val loadedFolders = withContext(Dispatchers.IO) {
                val phoneAssets = fetchPhoneAssetsFromMediaStore(
                    includePhotos = true,
                    includeVideos = true,
                    includeMusic = !App.isManualBackup,
                    includeDocuments = !App.isManualBackup && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                )
                phoneAssets.forEach {
                    it.isAssetAlreadyBackedUp = BackupDbHelper.instance.assetIsAlreadyInDatabase(it)
                }
                phoneAssets.groupBy { it.albumName }
                    .toSortedMap(String.CASE_INSENSITIVE_ORDER.thenBy { it })
                    .map { (albumName, files) -> createFolderAsset(albumName, files) }
            }
            logMessage(TAG, "Select files found ${loadedFolders.sumOf { it.files.size }} files in ${loadedFolders.size} folders")
            folders.clear()
            folders.addAll(loadedFolders)
            _binding?.progressViewWithText?.root?.visibility = View.GONE
            if (_binding != null) showList(openFolder)
        }
    }

    private fun createFolderAsset(albumName: String, files: List<PhoneAsset>): PhoneAsset {
        val newestTimestamp = files.maxOfOrNull { it.creationTimestamp } ?: 0L
        return PhoneAsset(
            Uri.EMPTY,
            albumName,
            albumName,
            albumName,
            PKAssetType.DIRECTORY,
            files.sumOf { it.fileSize },
            true,
            newestTimestamp,
            newestTimestamp
        ).also { it.files.addAll(files) }
    }

    /** Shows the folders ([folder] null) or the files of [folder]. */
    private fun showList(folder: PKAsset?) {
        openFolder = folder
        shownAssets.clear()
        shownAssets.addAll(folder?.files ?: folders)
        tooltipOfferedForShownList = false
        binding.textViewSelectFilesInstructions.text = getString(
            if (folder == null) R.string.select_files_instructions_folders else R.string.select_files_instructions_files
        )
        adapter.notifyDataSetChanged()
        updateButtons()
    }

    private fun goBack() {
        if (openFolder != null) {
            showList(null)
        } else {
            mainViewModel.removeCurrentFragment()
        }
    }

    private val selectedFiles: List<PKAsset>
        get() = folders.flatMap { folder -> folder.files.filter { it.isSelected() } }

    private fun updateButtons() {
        val binding = _binding ?: return
        binding.buttonStartBackup.text = getString(R.string.select_files_back_up_count, selectedFiles.size)
        val shownFiles = shownAssets.flatMap { if (it.isDirectory) it.files else listOf(it) }
        val allShownSelected = shownFiles.isNotEmpty() && shownFiles.all { it.isSelected() }
        binding.buttonSelectOrDeselectAll.text =
            getString(if (allShownSelected) R.string.select_files_deselect_all else R.string.select_files_select_all)
    }

    /**
     * A tap on a file toggles it, a tap on a folder's circle picks all its files (or drops them
     * all when all were picked), and select/deselect all does the same for everything shown.
     */
    override fun assetsWereSelected(
        assets: List<PKAsset>,
        startPosition: Int,
        itemsSelected: Int,
        selectOrDeselectAllWasPressed: Boolean
    ) {
        val files = assets.flatMap { if (it.isDirectory) it.files else listOf(it) }
        val select = if (selectOrDeselectAllWasPressed || assets.any { it.isDirectory }) {
            !(files.isNotEmpty() && files.all { it.isSelected() })
        } else {
            !assets.all { it.isSelected() }
        }
        files.forEach { it.setSelected(select) }
        // A true payload rebinds only the selection marks, not the thumbnails.
        adapter.notifyItemRangeChanged(startPosition, itemsSelected, true)
        updateButtons()
    }

    override fun assetWasOpened(asset: PKAsset, position: Int) {
        if (asset.isDirectory) showList(asset)
    }

    /** Offers the first-use hint on the first row of each list, once ever for each kind of list. */
    override fun didBindAsset(view: View, position: Int) {
        if (position != 0 || tooltipOfferedForShownList) return
        tooltipOfferedForShownList = true
        val showTooltip = if (openFolder == null) prefs.showSelectFilesSelectFolderTooltip else prefs.showSelectFilesSelectFilesTooltip
        if (!showTooltip || isChromeOS()) return
        view.post {
            if (activity == null) return@post
            Tooltip.Builder(requireActivity())
                .anchor(view)
                .text(getString(if (openFolder == null) R.string.select_files_tooltip_select_folder else R.string.select_files_tooltip_select_file))
                .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                .styleId(R.style.TooltipStyle)
                .showDuration(TOOLTIP_DURATION_IN_MILLIS)
                .create()
                .show(view, Tooltip.Gravity.BOTTOM, true)
        }
    }

    /** Queues the picked files and goes on to the copier, through "set your phone down" on a phone. */
    private fun startBackupOfSelectedFiles() {
        val files = selectedFiles.filterIsInstance<PhoneAsset>()
        if (files.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.select_files_nothing_selected), Toast.LENGTH_SHORT).show()
            return
        }
        logMessage(TAG, "User selected ${files.size} files to back up")
        val backupData = BackupData.instance
        backupData.resetBackupData(true)
        files.forEach { backupData.addAssetToBackupData(it) }
        backupData.assetsToCopy.set(files.size)
        backupData.backupType = BackupData.BackupType.SELECT_FILES
        mainViewModel.replaceCurrentFragment(
            if (App.isManualBackup || isChromeOS()) BackupCopierFragment() else SetPhoneDownFragment()
        )
    }

    companion object {
        private const val TOOLTIP_DURATION_IN_MILLIS = 7_000L
    }
}

private const val GRID_SPAN_COUNT = 3

/**
 * The grid the file pickers (this one and restore's) show [shownAssets] in: folders and files
 * without a picture take a whole row; photos and videos a grid cell.
 */
internal fun selectFilesGridLayoutManager(context: Context, shownAssets: List<PKAsset>) =
    GridLayoutManager(context, GRID_SPAN_COUNT).apply {
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val asset = shownAssets.getOrNull(position) ?: return GRID_SPAN_COUNT
                return if (asset.isDirectory || (asset.assetType != PKAssetType.PHOTO && asset.assetType != PKAssetType.VIDEO)) {
                    GRID_SPAN_COUNT
                } else {
                    1
                }
            }
        }
    }

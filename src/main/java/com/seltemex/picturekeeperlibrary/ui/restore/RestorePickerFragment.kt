package com.seltemex.picturekeeperlibrary.ui.restore

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentRestorePickerBinding
import com.seltemex.picturekeeperlibrary.interfaces.RestoreCopierInterface
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.SelectFilesAdapter
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.selectFilesGridLayoutManager
import com.seltemex.picturekeeperlibrary.ui.driveFiles.findCachedDriveAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.BACKUPS_DIR
import com.seltemex.picturekeeperlibrary.utils.PKC_RESTORE_ALL_CONTACTS_CONCATENATED_FILE
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_RESTORE_SUCCESSFUL
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Restore: copies files from the drive's backups back to the phone. It opens on the drive's
 * Backups folder (one folder a backed-up phone); opening a folder lists what is in it, choosing a
 * folder chooses every file in it, and a file is chosen with a tap. "Restore" copies the chosen
 * files to the phone through RestoreCopier, with the progress shown over the list, and ends with
 * what was restored and where to find it.
 */
class RestorePickerFragment : BaseFragment(), SelectFilesInterface, RestoreCopierInterface {

    private var _binding: FragmentRestorePickerBinding? = null

    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /** The drive's Backups folder, null when the drive has none (or isn't scanned). */
    private var backupsFolder: UsbAsset? = null

    /** The folders opened from Backups down; the last one is shown. */
    private val openFolders = ArrayList<UsbAsset>()

    private val shownAssets = ArrayList<PKAsset>()
    private lateinit var adapter: SelectFilesAdapter

    /** The first-use hint is offered once per list shown. */
    private var tooltipOfferedForShownList = false

    private var isRestoring = false
    private var restoreFileCount = 0
    private var restoreStartedCount = 0
    private var restoredCount = 0
    private var failedCount = 0
    private var currentFileName = ""

    /** The files waiting for the storage permission (Android 9 and older). */
    private var filesAwaitingPermission: List<UsbAsset> = emptyList()

    private val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            val files = filesAwaitingPermission
            filesAwaitingPermission = emptyList()
            if (isGranted) {
                startRestore(files)
            } else {
                showAlertDialog {
                    setTitle(getString(R.string.restore_permission_title))
                    setMessage(getString(R.string.restore_permission_message))
                    positiveButton(getString(R.string.common_ok))
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRestorePickerBinding.inflate(inflater, container, false)

        adapter = SelectFilesAdapter(shownAssets, this, this)
        binding.recyclerView.layoutManager = selectFilesGridLayoutManager(requireContext(), shownAssets)
        binding.recyclerView.adapter = adapter

        binding.buttonBack.setOnClickListener { if (!isRestoring) goBack() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A restore under way finishes first; the progress view says how far it is.
                if (!isRestoring) goBack()
            }
        })
        binding.buttonSelectOrDeselectAll.setOnClickListener {
            assetsWereSelected(ArrayList(shownAssets), 0, shownAssets.size, true)
        }
        binding.buttonStartRestore.setOnClickListener { confirmRestore() }
        binding.infoFab.setOnClickListener { showRestoreInfoDialog() }
        binding.linearLayoutMoreInfo.setOnClickListener { showRestoreInfoDialog() }

        backupsFolder = findCachedDriveAsset(BACKUPS_DIR)
        val backupsFolder = backupsFolder
        // Start with nothing chosen, whatever another screen left chosen.
        backupsFolder?.setSelected(false)
        if (backupsFolder == null) {
            logMessage(TAG, "Restore found no $BACKUPS_DIR folder on the drive")
            binding.textViewRestoreInstructions.text = getString(R.string.restore_no_backups)
            binding.buttonSelectOrDeselectAll.visibility = View.INVISIBLE
            updateButtons()
        } else {
            showFolder(backupsFolder)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Selection lives on the drive's assets, which other screens list too.
        backupsFolder?.setSelected(false)
        _binding = null
    }

    private fun showFolder(folder: UsbAsset) {
        if (openFolders.lastOrNull() !== folder) openFolders.add(folder)
        shownAssets.clear()
        // Empty folders are left out; the rest come newest first.
        shownAssets.addAll(folder.fetchShallowAssetsSortedByCreationDate())
        tooltipOfferedForShownList = false
        binding.textViewRestoreInstructions.text = getString(
            when {
                shownAssets.isEmpty() -> R.string.restore_instructions_empty_folder
                openFolders.size == 1 -> R.string.restore_instructions_devices
                else -> R.string.restore_instructions_files
            }
        )
        adapter.notifyDataSetChanged()
        binding.recyclerView.scrollToPosition(0)
        updateButtons()
    }

    private fun goBack() {
        if (openFolders.size > 1) {
            openFolders.removeAt(openFolders.size - 1)
            showFolder(openFolders.last())
        } else {
            mainViewModel.removeCurrentFragment()
        }
    }

    private val selectedFiles: List<UsbAsset>
        get() = backupsFolder?.fetchRecursiveAssetsWithoutDirectoriesUnsorted()?.filter { it.isSelected() } ?: emptyList()

    private fun updateButtons() {
        val binding = _binding ?: return
        val selectedCount = selectedFiles.size
        binding.buttonStartRestore.text = resources.getQuantityString(R.plurals.restore_start_count, selectedCount, selectedCount)
        val shownFiles = shownAssets.flatMap { filesOf(it) }
        val allShownSelected = shownFiles.isNotEmpty() && shownFiles.all { it.isSelected() }
        binding.buttonSelectOrDeselectAll.text =
            getString(if (allShownSelected) R.string.restore_deselect_all else R.string.restore_select_all)
    }

    /** The files of [asset]: itself for a file, every file below it for a folder. */
    private fun filesOf(asset: PKAsset): List<PKAsset> =
        if (asset.isDirectory) (asset as UsbAsset).fetchRecursiveAssetsWithoutDirectoriesUnsorted() else listOf(asset)

    /**
     * A tap on a file, on a folder's circle or on select all chooses all the files concerned, or
     * drops them all when all were chosen already.
     */
    override fun assetsWereSelected(
        assets: List<PKAsset>,
        startPosition: Int,
        itemsSelected: Int,
        selectOrDeselectAllWasPressed: Boolean
    ) {
        if (isRestoring) return
        val files = assets.flatMap { filesOf(it) }
        val select = !(files.isNotEmpty() && files.all { it.isSelected() })
        files.forEach { it.setSelected(select) }
        // A true payload rebinds only the selection marks, not the thumbnails.
        adapter.notifyItemRangeChanged(startPosition, itemsSelected, true)
        updateButtons()
    }

    override fun assetWasOpened(asset: PKAsset, position: Int) {
        if (asset.isDirectory && !isRestoring) showFolder(asset as UsbAsset)
    }

    /**
     * Offers a first-use hint on the first row of each list, each hint once ever: on a list of
     * folders first how to choose a whole folder, the next time how to open one; on a list of
     * files how to choose a file.
     */
    override fun didBindAsset(view: View, position: Int) {
        if (position != 0 || tooltipOfferedForShownList || isChromeOS()) return
        tooltipOfferedForShownList = true
        val isFolder = shownAssets.firstOrNull()?.isDirectory ?: return
        // The tooltip prefs turn false as they are read, so each is read only when its hint is
        // the one to show.
        val tooltipText = when {
            isFolder && prefs.showRestoreSelectFolderTooltip -> R.string.restore_tooltip_select_folder
            isFolder && prefs.showRestoreOpenFolderTooltip -> R.string.restore_tooltip_open_folder
            !isFolder && prefs.showRestoreSelectFilesTooltip -> R.string.restore_tooltip_select_file
            else -> return
        }
        view.post {
            if (activity == null) return@post
            Tooltip.Builder(requireActivity())
                .anchor(view)
                .text(getString(tooltipText))
                .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                .styleId(R.style.TooltipStyle)
                .showDuration(TOOLTIP_DURATION_IN_MILLIS)
                .create()
                .show(view, Tooltip.Gravity.BOTTOM, true)
        }
    }

    private fun showRestoreInfoDialog() {
        showAlertDialog {
            setTitle(getString(R.string.restore_info_title))
            setMessage(getString(R.string.restore_info_message, PKC_RESTORE_ALL_CONTACTS_CONCATENATED_FILE))
            positiveButton(getString(R.string.common_ok))
        }
    }

    private fun confirmRestore() {
        if (isRestoring) return
        val files = selectedFiles
        if (files.isEmpty()) {
            Toast.makeText(requireContext(), R.string.restore_nothing_selected, Toast.LENGTH_SHORT).show()
            return
        }
        showAlertDialog {
            setTitle(resources.getQuantityString(R.plurals.restore_confirm_title, files.size, files.size))
            setMessage(getString(R.string.restore_confirm_message))
            positiveButton(getString(R.string.restore_confirm_button)) { restoreWithPermission(files) }
            negativeButton()
        }
    }

    /**
     * From Android 10 the phone's shared folders take new files without a permission; before it,
     * writing them needs WRITE_EXTERNAL_STORAGE, asked for here when missing.
     */
    private fun restoreWithPermission(files: List<UsbAsset>) {
        val needsPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        if (!needsPermission) {
            startRestore(files)
            return
        }
        filesAwaitingPermission = files
        // This screen handles the result itself, so MainActivity leaves it alone.
        (requireActivity() as MainActivity).letFragmentHandlePermissionResultCount += 1
        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun startRestore(files: List<UsbAsset>) {
        isRestoring = true
        restoreFileCount = files.size
        restoreStartedCount = 0
        restoredCount = 0
        failedCount = 0
        currentFileName = ""
        binding.progressViewWithText.progressMessageTextView.text = getString(R.string.restore_preparing)
        binding.progressViewWithText.root.visibility = View.VISIBLE

        lifecycleScope.launch {
            RestoreCopier(this@RestorePickerFragment).startRestore(files)
            isRestoring = false
            logMessage(TAG, "Restore finished: $restoredCount restored, $failedCount failed of $restoreFileCount")
            if (restoredCount > 0) logAnalyticsEvent(EVENT_RESTORE_SUCCESSFUL)
            val binding = _binding ?: return@launch
            binding.progressViewWithText.root.visibility = View.GONE
            files.forEach { it.setSelected(false) }
            adapter.notifyItemRangeChanged(0, adapter.itemCount, true)
            updateButtons()
            showRestoreResult(files.any { it.assetType == PKAssetType.CONTACT })
        }
    }

    private fun showRestoreResult(includedContacts: Boolean) {
        val message = StringBuilder(
            resources.getQuantityString(R.plurals.restore_result_restored, restoredCount, restoredCount, restoreFileCount)
        )
        if (includedContacts) {
            message.append("\n\n").append(getString(R.string.restore_result_contacts, PKC_RESTORE_ALL_CONTACTS_CONCATENATED_FILE))
        }
        if (failedCount > 0) {
            message.append("\n\n").append(resources.getQuantityString(R.plurals.restore_result_failed, failedCount, failedCount))
        }
        showAlertDialog {
            setTitle(getString(if (failedCount == 0) R.string.restore_result_title else R.string.restore_result_title_with_failures))
            setMessage(message.toString())
            positiveButton(getString(R.string.common_ok))
        }
    }

    private fun showProgress(percent: Float?) {
        val binding = _binding ?: return
        val progress = getString(R.string.restore_progress, restoreStartedCount, restoreFileCount, currentFileName)
        binding.progressViewWithText.progressMessageTextView.text =
            if (percent == null) progress else "$progress (${percent.roundToInt()}%)"
    }

    override fun restoreCopierDidStartCopyAsset(asset: UsbAsset) {
        restoreStartedCount++
        currentFileName = asset.assetName
        showProgress(null)
    }

    override fun restoreCopierDidCompleteCopyAsset(asset: UsbAsset, success: Boolean) {
        if (success) restoredCount++ else failedCount++
    }

    override fun restoreCopierAssetDidProgress(percent: Float) {
        showProgress(percent)
    }

    companion object {
        private const val TOOLTIP_DURATION_IN_MILLIS = 7_000L
    }
}

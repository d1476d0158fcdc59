/*
 * Builds the manual backup home screen and turns a photo picker result into a file-selection
 * backup. onCreateView inflates the binding, sets App.isManualBackup, rearranges the layout when
 * isInUbSsdMode() holds, and labels the start button from the backup preferences. Its buttons hand
 * off to MainActivity or to mainViewModel. onActivityResult resets the shared BackupData.instance
 * and collects the returned URIs on the IO dispatcher, adding each to BackupData. Back on the main
 * thread it opens BackupCopierFragment only if at least one asset was queued.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupHomeBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo
import com.seltemex.picturekeeperlibrary.utils.getCopyrightInfoOrDriveStateInfo
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isInUbSsdMode
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_ALTERNATE_PHOTO_PICKER

class ManualBackupHomeFragment : BaseFragment() {

    private var _binding: FragmentManualBackupHomeBinding? = null
    /**
     * Non-null view of _binding, which is set in onCreateView; reading it while _binding is null
     * throws.
     */
    private val binding get() = _binding!!
    override var isBottomNavigationViewVisible = true

    internal val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManualBackupHomeBinding.inflate(inflater, container, false)
        App.isManualBackup = true

        if (isInUbSsdMode()) {
            binding.textViewTitle.text = getString(
                R.string.manual_backup_welcome_ssd,
                shortDriveName
            )
            binding.imageViewUnplugDrive.visibility = View.GONE
            binding.constraintLayoutInstructions.visibility = View.GONE
            binding.constraintLayoutUbSsdOnlyTopPortion.visibility = View.VISIBLE

            // Copies the root's current constraints, then re-pins the button container's top to
            // the bottom of the SSD-only portion with zero margin, so applyTo changes only this
            // one link.
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.constraintLayoutRoot)
            constraintSet.connect(
                binding.constraintLayoutButtonContainer.id,
                ConstraintSet.TOP,
                binding.constraintLayoutUbSsdOnlyTopPortion.id,
                ConstraintSet.BOTTOM,
                0
            )
            constraintSet.applyTo(binding.constraintLayoutRoot)
        }

        // Chooses a clone backup when no backup has run yet (timestamp 0), when the preference
        // enables it, or when test mode is on with alwaysCloneBackups set. Otherwise the button
        // offers to resume.
        val isCloneBackup = prefs.lastBackupTimestamp == 0L
                || prefs.isCloneBackupEnabled
                || (appIsInTestMode && prefs.alwaysCloneBackups)

        // Example: lastBackupTimestamp nonzero, clone disabled, test mode off, and not in SSD mode
        // gives "Resume Manual Backup".
        binding.buttonStartBackup.text  =
            when (isCloneBackup) {
                true -> if (isInUbSsdMode()) "Start Backup" else "Start Manual Backup"
                false -> if (isInUbSsdMode()) "Resume Backup" else "Resume Manual Backup"
            }

        binding.buttonStartBackup.setOnClickListener {
            PhoneHomeData.instance.setBoolValue("is_drive_start_backup_clicked", true)
            (requireActivity() as MainActivity).startBackupWithinManualBackupHomeFragment(true)
        }

        binding.buttonShowBackupOptions.setOnClickListener {
            mainViewModel.changeBackupOptions(false)
        }

        binding.textViewVersion.text = getAppVersionInfo(requireActivity())
        binding.textViewCopyright.text = getCopyrightInfoOrDriveStateInfo(requireActivity())

        return binding.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker returns here before the reset, so the existing BackupData is kept.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_ALTERNATE_PHOTO_PICKER && data != null) {
            showProgressView("Loading. Please wait...")
            // Clears the shared backup state so that assetsToCopy counts only this selection.
            BackupData.instance.resetBackupData(true)
            lifecycleScope.launch(Dispatchers.IO) {
                val uriList: MutableList<Uri> = ArrayList()
                // A multiple selection arrives in clipData and a single pick in data.data. If both
                // are null, uriList stays empty.
                if(null != data.clipData) { // checking multiple selection or not
                    data.clipData?.let {
                        for (i in 0 until it.itemCount) {
                            uriList.add(it.getItemAt(i).uri)
                        }
                    }
                } else {
                    data.data?.let {
                        uriList.add(it)
                    }
                }
                val numberOfFilesSelectedForBackup = uriList.size
                logMessage(this@ManualBackupHomeFragment.TAG, "$numberOfFilesSelectedForBackup files selected for backup")
                for ((iteration, uri) in uriList.withIndex()) {
                    // For each URI, switches to Main for the call with its zero-based index and
                    // the total (0, 1, 2 of 3), then adds the asset back on IO.
                    withContext(Dispatchers.Main) {
                        manualBackupUriOnMain(this@ManualBackupHomeFragment, iteration, numberOfFilesSelectedForBackup)
                    }
                    BackupData.instance.addAssetToBackupFromUri(requireActivity(), uri)
                }

                withContext(Dispatchers.Main) {
                    this@ManualBackupHomeFragment.dismissProgressView()
                    // With nothing added, for example an empty selection, only the progress view
                    // is dismissed. Otherwise backupType is set to SELECT_FILES before the copier
                    // fragment is added.
                    if (BackupData.instance.assetsToCopy.get() > 0) {
                        BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
                        mainViewModel.addFragment(BackupCopierFragment())
                    }
                }

            }
        }
    }
}

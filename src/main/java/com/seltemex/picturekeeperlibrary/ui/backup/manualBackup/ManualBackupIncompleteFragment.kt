package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupIncompleteBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel

/**
 * Shown in place of step 2 when preparing the files of a manual backup stopped early or left
 * files out. The user can try again (the files already prepared are skipped, as in any
 * incremental backup) or go on to step 2 with the files that are ready.
 */
class ManualBackupIncompleteFragment : BaseFragment() {
    private var _binding: FragmentManualBackupIncompleteBinding? = null
    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    /** Read when the screen is made, before anything resets the shared BackupData. */
    private val assetsCopied = BackupData.instance.assetsCopied.get()
    private val assetsToCopy = BackupData.instance.assetsToCopy.get()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManualBackupIncompleteBinding.inflate(inflater, container, false)

        binding.textViewStep1.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        binding.textViewTitle.text = getString(R.string.manual_backup_incomplete_title)
        binding.textViewSubtitle.text = getString(R.string.manual_backup_incomplete_subtitle, assetsCopied, assetsToCopy)
        binding.imageViewStatusIcon.setImageResource(R.drawable.error_icon)
        binding.imageViewOverlay.setImageResource(R.drawable.background_white_overlay)
        // With nothing prepared there is nothing to go on with.
        binding.buttonSkipToNextStep.visibility = if (assetsCopied > 0) View.VISIBLE else View.GONE

        binding.buttonResumeManualBackup.setOnClickListener {
            (requireActivity() as MainActivity).popAllBackStack()
            (requireActivity() as MainActivity).startBackupWithinManualBackupHomeFragment(true)
        }
        binding.buttonSkipToNextStep.setOnClickListener {
            mainViewModel.replaceCurrentFragment(ManualBackupStep2Fragment())
        }
        binding.buttonNeedHelp.setOnClickListener {
            mainViewModel.addFragment(ManualBackupHelpFragment(), false)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

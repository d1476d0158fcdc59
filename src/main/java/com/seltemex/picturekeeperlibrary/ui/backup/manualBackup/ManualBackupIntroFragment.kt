package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupIntroBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

/**
 * Explains the four steps of a manual backup. Step 4's "go home" opens it over the manual-backup
 * home screen, so that the next backup starts with the steps in mind; "Got it" closes it and
 * leaves the user on the home screen.
 */
class ManualBackupIntroFragment : BaseFragment() {
    private var _binding: FragmentManualBackupIntroBinding? = null
    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManualBackupIntroBinding.inflate(inflater, container, false)
        binding.textViewMessage.text = getString(R.string.manual_backup_intro_message, shortDriveName)
        binding.buttonContinue.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

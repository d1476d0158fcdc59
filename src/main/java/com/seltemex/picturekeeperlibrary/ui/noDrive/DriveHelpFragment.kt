package com.seltemex.picturekeeperlibrary.ui.noDrive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveHelpBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

/**
 * Opened from NoDriveFragment's "drive help" button: tips for a drive that the phone does not
 * detect. The tips are plain text in the layout; Back returns to the no-drive screen, which keeps
 * watching for the drive underneath, and the support button leads to HelpFragment as the no-drive
 * screen's own support button does.
 */
class DriveHelpFragment : BaseFragment() {
    private var _binding: FragmentDriveHelpBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDriveHelpBinding.inflate(inflater, container, false)

        // Names the drive the same way the no-drive screen's title does.
        binding.textViewPageTitle.text = getString(R.string.drive_help_title, shortDriveName)

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonContactSupportTeam.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

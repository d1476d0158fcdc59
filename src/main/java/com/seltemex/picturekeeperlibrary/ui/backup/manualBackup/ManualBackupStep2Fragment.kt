package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupStep2Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

/**
 * Step 2 of a manual backup, after the copier has prepared the files: connect the phone to the
 * computer and sign in to the desktop app. Outside UB modules the account's email is shown with a
 * "forgot password" link, as on step 4; UB modules instead get a step for plugging in their drive.
 */
class ManualBackupStep2Fragment : BaseFragment() {
    private var _binding: FragmentManualBackupStep2Binding? = null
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
        _binding = FragmentManualBackupStep2Binding.inflate(inflater, container, false)

        // Step 1 (preparing the files) is done; this is step 2.
        binding.textViewStep1.setImageResource(R.drawable.ic_checkmark)
        binding.textViewStep2.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))

        if (isAnyUbModule()) {
            binding.textViewUserEmail.visibility = View.GONE
            binding.textViewForgotPassword.visibility = View.GONE
            binding.textViewStepThreeInstructions.text = getString(R.string.manual_backup_step_2_ub_instructions, shortDriveName)
        } else {
            binding.constraintLayoutStep3UbOnly.visibility = View.GONE
            binding.horizontalLineUnderStepThree.visibility = View.GONE
            binding.textViewUserEmail.text = prefs.user.email
        }
        binding.textViewForgotPassword.setOnClickListener {
            openWebPage(requireActivity(), getString(R.string.url_forgot_password))
        }

        binding.buttonNeedHelp.setOnClickListener {
            mainViewModel.addFragment(ManualBackupHelpFragment(), false)
        }
        binding.buttonStep4.setOnClickListener {
            mainViewModel.addFragment(ManualBackupStep3Fragment())
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

/*
 * Final step of the manual backup walkthrough. It inflates its layout and shows or hides views
 * depending on whether isAnyUbModule() is true, filling in the stored user's email only when it is
 * false. Its buttons open a forgot-password web page or the help screen, or clear the back stack
 * and start again at the intro screen. The shared BackupData instance is reset each time this view
 * is created.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupStep4Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.openWebPage

/**
 * A simple [Fragment] subclass.
 */
class ManualBackupStep4Fragment : BaseFragment() {
  private var _binding: FragmentManualBackupStep4Binding? = null
  private val binding get() = _binding!!
  private val mainViewModel: MainViewModel by activityViewModels()

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    _binding = FragmentManualBackupStep4Binding.inflate(inflater, container, false)

    // When true, the email and forgot-password texts are hidden and the step image stays visible;
    // when false, the image is hidden and the email is read from prefs.
    if (isAnyUbModule()) {
      binding.textViewUserEmail.visibility = View.GONE
      binding.textViewForgotPassword.visibility = View.GONE
    } else {
      binding.imageViewStep4UbOnly.visibility = View.GONE
      binding.textViewUserEmail.text = prefs.user.email
    }
    // Attached in both branches, though it can only be tapped when the link is visible.
    binding.textViewForgotPassword.setOnClickListener {
      openWebPage(requireActivity(), getString(R.string.url_forgot_password))
    }

    binding.buttonNeedHelp.setOnClickListener {
      mainViewModel.addFragment(ManualBackupHelpFragment(), false)
    }

    // Pops the back stack before adding the intro screen, so the finished steps are not left
    // beneath it; the cast requires the host activity to be MainActivity.
    binding.buttonGoHome.setOnClickListener {
      (activity as MainActivity).popAllBackStack()
      mainViewModel.addFragment(ManualBackupIntroFragment(), false)
    }
    // Runs on every view creation, including a return to this screen, so the backup data is always
    // cleared by the time this view is returned.
    BackupData.instance.resetBackupData()
    return binding.root
  }
}

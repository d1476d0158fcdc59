package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSettingsBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.restore.RestorePickerFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_BUY_DRIVE_CLICKED
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

/**
 * The Settings tab's root: one row per place the settings lead to. It is also opened from Help
 * (the Settings button there), on top of Help; only then does it show Back.
 */
class SettingsFragment : BaseFragment() {

    private var _binding: FragmentSettingsBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override var isBottomNavigationViewVisible = true

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)

        // As a tab's root this screen is the first fragment of the activity; anything below it
        // means it was opened on top of another screen, which Back returns to.
        val fragments = requireActivity().supportFragmentManager.fragments
        binding.buttonBack.visibility = if (fragments.indexOf(this) > 0) View.VISIBLE else View.INVISIBLE
        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.textViewBuyDrive.text = "Buy a $shortDriveName drive"

        binding.linearLayoutAccount.setOnClickListener {
            mainViewModel.addFragment(ManageAccountFragment())
        }

        // Manual backup has no drive in the phone, so there is no drive to look over.
        val driveRowVisibility = if (App.isManualBackup) View.GONE else View.VISIBLE
        binding.linearLayoutDriveOverview.visibility = driveRowVisibility
        binding.horizontalLineBelowDriveOverview.visibility = driveRowVisibility
        binding.linearLayoutDriveOverview.setOnClickListener {
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(DRIVE_FILES_TAB_INDEX)
        }

        // Restore copies the drive's backups back to the phone, so it needs a drive too.
        binding.linearLayoutRestore.visibility = driveRowVisibility
        binding.horizontalLineBelowRestore.visibility = driveRowVisibility
        binding.linearLayoutRestore.setOnClickListener {
            PhoneHomeData.instance.setBoolValue(PhoneHomeData.kPhoneHomeIsRestoreClickedKey, true)
            mainViewModel.addFragment(RestorePickerFragment())
        }

        binding.linearLayoutProductSelector.setOnClickListener {
            mainViewModel.addFragment(ProductSelectorFragment())
        }

        binding.linearLayoutBuyDrive.setOnClickListener {
            PhoneHomeData.instance.setBoolValue(PhoneHomeData.kPhoneHomeIsBuyConnectDriveClickedKey, true)
            logAnalyticsEvent(EVENT_BUY_DRIVE_CLICKED)
            requireActivity().openWebPage(getString(R.string.url_shop_now))
        }

        binding.linearLayoutHelp.setOnClickListener {
            PhoneHomeData.instance.setBoolValue(PhoneHomeData.kPhoneHomeIsHelpClickedKey, true)
            mainViewModel.addFragment(HelpFragment())
        }

        binding.linearLayoutSignOut.setOnClickListener {
            PhoneHomeData.instance.setBoolValue(PhoneHomeData.kPhoneHomeIsSignOutClickedKey, true)
            showAlertDialog {
                setTitle("Sign out")
                setMessage("Are you sure you want to sign out?")
                positiveButton("Sign Out") {
                    logMessage(TAG, "User confirmed signing out")
                    (requireActivity() as MainActivity).signOutUser()
                }
                negativeButton("Cancel")
            }
        }

        // The dev console changes testers' switches (unlocked drives among them), so only the
        // test account sees its row.
        val devConsoleVisibility = if (appIsInTestMode) View.VISIBLE else View.GONE
        binding.linearLayoutDevConsole.visibility = devConsoleVisibility
        binding.horizontalLineBelowSignOut.visibility = devConsoleVisibility
        binding.linearLayoutDevConsole.setOnClickListener {
            mainViewModel.addFragment(DevConsoleFragment())
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /** The bottom navigation's Drive files tab, whose root shows what is on the drive. */
        private const val DRIVE_FILES_TAB_INDEX = 2
    }
}

/*
 * Builds the advanced-settings screen, with two switches backed by prefs flags and a row that
 * opens the reset options. Tapping a row is turned into a pressed click on its switch. The
 * checked-change listener writes prefs only when the switch reports being pressed, so restoring
 * the saved value during setup does not write it back. The reset row and its divider are shown
 * only when the drive reports USB_READY or the app is in manual backup mode, and the click handler
 * checks the same condition again. Navigation goes through the activity-scoped MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentAdvancedOptionsBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetOptionsFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class AdvancedOptionsFragment : BaseFragment() {

    private var _binding: FragmentAdvancedOptionsBinding? = null

    /**
     * Throws if read before onCreateView has assigned the inflated binding.
     */
    private val binding : FragmentAdvancedOptionsBinding
        get() = _binding!!

    override var isBottomNavigationViewVisible : Boolean = true

    private val mainViewModel : MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        _binding = FragmentAdvancedOptionsBinding.inflate(inflater, container, false)

        binding.textViewResetTitle.text = if(App.isManualBackup) "Reset" else "Reset Drive"
        binding.textViewResetSubtitle.text = if(App.isManualBackup) "Remove files and data" else "Remove files and data from your drive"

        binding.buttonBack.setOnClickListener {mainViewModel.removeCurrentFragment()}

        // The saved value is set before the listener is attached and while the switch isn't
        // pressed, so it never reaches prefs again.
        binding.switchCloneBackup.isChecked = prefs.isCloneBackupEnabled
        binding.constraintLayoutCloneBackup.setOnClickListener {
            // The row's tap is the user's press on the switch, which the listener below asks for.
            binding.switchCloneBackup.isPressed = true
            binding.switchCloneBackup.performClick()
            binding.switchCloneBackup.isPressed = false
        }
        // Skips the thumb animation so the switch appears already at its restored position instead
        // of sliding into it.
        binding.switchCloneBackup.jumpDrawablesToCurrentState()
        binding.switchCloneBackup.setOnCheckedChangeListener { switch, isChecked ->
            if(switch.isPressed) {
                prefs.isCloneBackupEnabled = isChecked
                logMessage(TAG, "User ${if(prefs.isCloneBackupEnabled) "enabled" else "disabled"} clone backup")
            }
        }
        binding.switchAlternateFilePicker.isChecked = prefs.isAlternateFilePickerEnabled
        binding.constraintLayoutAlternateFilePicker.setOnClickListener {
            // Same pattern as the clone row: pressed is set only for the duration of this click,
            // so only this tap passes the listener's guard.
            binding.switchAlternateFilePicker.isPressed = true
            binding.switchAlternateFilePicker.performClick()
            binding.switchAlternateFilePicker.isPressed = false
        }
        binding.switchAlternateFilePicker.jumpDrawablesToCurrentState()
        binding.switchAlternateFilePicker.setOnCheckedChangeListener { switch, isChecked ->
            if(switch.isPressed) {
                prefs.isAlternateFilePickerEnabled = isChecked
                logMessage(TAG, "User ${if(prefs.isAlternateFilePickerEnabled) "enabled" else "disabled"} advanced file picker")
            }
        }

        binding.constraintLayoutReset.setOnClickListener {
            // This rechecks the state at tap time. With manual backup off and no ready drive, only
            // the dialog appears. With manual backup on, reset opens even without a drive.
            if(PKDrive.instance.driveStateMediator.getValue() != DriveState.USB_READY && !App.isManualBackup) {
                showAlertDialog {
                    setTitle("No drive detected")
                    setMessage("In order to perform a Reset, a drive must be inserted.\n\nPlease ensure that a drive has been inserted and the app has finished recognizing it.")
                    positiveButton("OK") {}

                }
            } else {
                mainViewModel.addFragment(ResetOptionsFragment())
            }
        }

        val driveStateMediator = PKDrive.instance.driveStateMediator
        driveStateMediator.observe(viewLifecycleOwner) {
            // Both views follow one condition. For example, with manual backup off and the drive
            // not ready, the reset row and the line below the file-picker row are both GONE.
            // Otherwise both are VISIBLE.
            binding.constraintLayoutReset.visibility = if(it != DriveState.USB_READY && !App.isManualBackup) View.GONE else View.VISIBLE
            binding.horizontalLineBelowAlternateFileViewer.visibility = if(it == DriveState.USB_READY || App.isManualBackup) View.VISIBLE else View.GONE
        }

        return binding.root
    }
}

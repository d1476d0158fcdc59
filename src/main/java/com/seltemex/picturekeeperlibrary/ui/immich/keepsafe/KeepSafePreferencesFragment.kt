/*
 * Shows two KeepSafe settings switches, each loaded from prefs and saved back when toggled. The
 * mobile-data switch writes its new value straight to prefs. The biometrics switch flips on screen
 * first, then asks for authentication, and only the success callback stores the value. The error
 * and fallback callbacks flip it back through revertSwitchSilently. Listeners are attached only
 * after the saved states are set, so loading them never saves anything or prompts. The binding
 * lives from onCreateView to onDestroyView, and late callbacks check it before touching the view.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentKeepSafePreferencesBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.applyKeepSafeStyling
import com.seltemex.picturekeeperlibrary.utils.authenticateWithBiometrics
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class KeepSafePreferencesFragment : BaseFragment() {

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.UNCHANGED

    private var _binding: FragmentKeepSafePreferencesBinding? = null
    /**
     * Non-null view of _binding that throws if read before onCreateView or after onDestroyView,
     * which is why the asynchronous callbacks check _binding instead.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Kept in a field so revertSwitchSilently can detach and reattach this same instance. The
     * switch already shows isChecked when this runs, so prefs changes only in onSuccess. For
     * example, turning it on and then cancelling leaves prefs false and flips the switch back off.
     */
    private val requireBiometricsListener =
        CompoundButton.OnCheckedChangeListener { switchView, isChecked ->
            authenticateWithBiometrics(
                fragment = this,
                title = if (isChecked) {
                    "Authenticate to require biometrics for KeepSafe"
                } else {
                    "Authenticate to stop requiring biometrics for KeepSafe"
                },
                unrecoverableErrorMessage = "To use this setting, please set up a screen lock (PIN, pattern, password, or biometric) on your device.",
                onUserCancelled = {
                    revertSwitchSilently(switchView as SwitchCompat, isChecked)
                },
                onSuccess = {
                    if (_binding == null) return@authenticateWithBiometrics
                    prefs.requireBiometricsToAccessKeepSafe = isChecked
                    val action = if (isChecked) "enabled" else "disabled"
                    logMessage("User $action \"Require Biometrics to access KeepSafe\"")
                },
                onUnrecoverableError = {
                    revertSwitchSilently(switchView as SwitchCompat, isChecked)
                }
            )
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentKeepSafePreferencesBinding.inflate(inflater, container, false)

        binding.textViewPageTitle.applyKeepSafeStyling()

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.switchMobileDataForKeepSafe.isChecked = prefs.enableMobileDataForKeepSafe
        // Skips the toggle animation so the switch appears already in its saved position.
        binding.switchMobileDataForKeepSafe.jumpDrawablesToCurrentState()

        // Tapping anywhere on the row acts as tapping the switch, so it goes through the same
        // listener.
        binding.constraintLayoutMobileDataForKeepSafe.setOnClickListener {
            binding.switchMobileDataForKeepSafe.performClick()
        }

        binding.switchMobileDataForKeepSafe.setOnCheckedChangeListener { _, isChecked ->
            prefs.enableMobileDataForKeepSafe = isChecked
            logMessage("User ${if (isChecked) "enabled" else "disabled"} mobile data for KeepSafe")
        }

        binding.switchRequireBiometrics.isChecked = prefs.requireBiometricsToAccessKeepSafe
        binding.switchRequireBiometrics.jumpDrawablesToCurrentState()

        binding.constraintLayoutRequireBiometrics.setOnClickListener {
            binding.switchRequireBiometrics.performClick()
        }

        // Attached after isChecked is set above, so restoring the saved state does not prompt for
        // authentication.
        binding.switchRequireBiometrics.setOnCheckedChangeListener(requireBiometricsListener)

        return binding.root
    }

    // Resets the switch without triggering the biometrics listener again.
    private fun revertSwitchSilently(switchView: SwitchCompat, attemptedNewValue: Boolean) {
        // Does nothing once the view is destroyed, since authentication callbacks can arrive
        // later.
        if (_binding == null) return

        switchView.setOnCheckedChangeListener(null)
        switchView.isChecked = !attemptedNewValue
        switchView.setOnCheckedChangeListener(requireBiometricsListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

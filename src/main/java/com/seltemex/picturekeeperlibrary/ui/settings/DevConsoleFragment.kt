/*
 * Builds a developer settings screen that reads and writes app preferences directly, and triggers
 * drive resets, cache clearing and account updates. onCreateView inflates the binding, fills two
 * spinners and several switches from prefs, and wires buttons whose handlers change prefs or App
 * flags. The factory reset button is rebuilt from the drive state LiveData, and ResetManager
 * reports progress back through the ResetInterface callbacks below. Changes to backup mode or USB
 * purchase state end in PKDrive.resetDriveStateAfterMajorChange, so the drive state is recomputed
 * after the setting changes.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentDevConsoleBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.ResetInterface
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetManager
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetType
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isInUbSsdMode
import com.seltemex.picturekeeperlibrary.utils.isUltimateBackup
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class DevConsoleFragment: BaseFragment(), ResetInterface {
    private var _binding: FragmentDevConsoleBinding? = null
    /**
     * Non-null view of _binding; it throws if read before onCreateView assigns it.
     */
    private val binding get() = _binding!!
    override var isBottomNavigationViewVisible = true
    /**
     * Shared by both spinners: while it is true, the first onItemSelected callback from either
     * spinner only clears it and returns without touching prefs.
     */
    var isInitializingSpinner = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDevConsoleBinding.inflate(inflater, container, false)

        // Looks at every fragment in the activity's manager, not only this one's parent, to decide
        // whether the help flow is showing.
        val fragments = requireActivity().supportFragmentManager.fragments

        val hasHelpFragment = fragments.any { it is HelpFragment }

        // When a HelpFragment is present, the bottom navigation bar stays hidden for this screen.
        if (hasHelpFragment)
            isBottomNavigationViewVisible = false

        binding.buttonBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        setUpBackupTypeSpinner()
        setUpCloneBackupSpinner()

        binding.switchIsAllUsbPurchased.apply {
            isChecked = prefs.isAllUsbPurchased
            // Snaps the switch to its stored state without the toggle animation, so the screen
            // opens already showing the saved value.
            jumpDrawablesToCurrentState()

            setOnCheckedChangeListener { _, isChecked ->
                prefs.isAllUsbPurchased = isChecked
                // Changing the purchased flag alters how the drive is treated, so the drive state
                // is rebuilt from scratch.
                PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
            }
        }

        binding.switchResetSafPermissionEachTime.apply {
            isChecked = prefs.resetSafPermissionEachTime
            jumpDrawablesToCurrentState()

            setOnCheckedChangeListener { _, isChecked ->
                prefs.resetSafPermissionEachTime = isChecked
            }
        }

        binding.switchHideTooltipsBirthdayReviewPrompts.apply {
            isChecked = prefs.hideNaggingPrompts
            jumpDrawablesToCurrentState()

            // The individual tooltip flags are cleared only here, when the view is built with the
            // setting already on; toggling the switch later just stores hideNaggingPrompts.
            if (isChecked) {
                prefs.showStartBackupTooltip = false
                prefs.showSelectFilesSelectFolderTooltip = false
                prefs.showSelectFilesOpenFolderTooltip = false
                prefs.showSelectFilesSelectFilesTooltip = false
                prefs.showRestoreSelectFolderTooltip = false
                prefs.showRestoreOpenFolderTooltip = false
                prefs.showRestoreSelectFilesTooltip = false
            }

            setOnCheckedChangeListener { _, isChecked ->
                prefs.hideNaggingPrompts = isChecked
            }
        }

        binding.switchIgnoreLocalFilesDuringBackups.apply {
            isChecked = prefs.isIgnoreLocalFilesDuringBackupsEnabled
            jumpDrawablesToCurrentState()

            setOnCheckedChangeListener { _, isChecked ->
                prefs.isIgnoreLocalFilesDuringBackupsEnabled = isChecked
            }
        }

        // An empty stored serial shows "????" instead of a blank field; the OneSignal id below
        // does the same.
        binding.textViewDriveSerialNumberValue.text = prefs.lastRecordedDriveSerialNumber.ifEmpty {
            "????"
        }

        binding.textViewOneSignalUserIdValue.text = prefs.oneSignalId.ifEmpty {
            "????"
        }

        val driveStateMediator = PKDrive.instance.driveStateMediator

        // On each drive state emission the click listener is replaced and the background
        // recomputed, so the button tracks the current state for as long as the view lifecycle
        // lasts.
        driveStateMediator.observe(viewLifecycleOwner) { driveState ->
            binding.buttonFactoryResetNow.apply {
                setOnClickListener {
                    // Manual backup mode blocks the reset no matter what the drive state is.
                    if (App.isManualBackup) {
                        vibrateForSpecifiedTime(100L)

                        Toast.makeText(
                            requireActivity(),
                            "Can't perform reset while in Manual backup mode",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Reads the mediator's current value at click time rather than the
                        // captured driveState, so a click uses the latest state.
                        if (PKDrive.instance.driveStateMediator.value == DriveState.USB_READY) {
                            showProgressView("Reset 0% complete")

                            // This fragment is passed as both the first and last arguments;
                            // progress, cancel and completion come back through resetProgressed,
                            // resetCanceled and resetCompleted.
                            ResetManager(
                                this@DevConsoleFragment,
                                requireActivity() as BaseActivity,
                                this@DevConsoleFragment
                            ).startReset(ResetType.FACTORY)
                        } else {
                            vibrateForSpecifiedTime(100L)

                            Toast.makeText(
                                requireActivity(),
                                "USB drive is not in USB_READY state",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                // The button turns blue only when the drive is USB_READY and manual mode is off;
                // every other case shows the gray background.
                val backgroundResId = when {
                    App.isManualBackup -> R.drawable.gray_rounded_rectangle_background
                    driveState == DriveState.USB_READY -> R.drawable.button_ripple_blue_rounded_rectangle
                    else -> R.drawable.gray_rounded_rectangle_background
                }

                background = ResourcesCompat.getDrawable(
                    this@DevConsoleFragment.resources,
                    backgroundResId,
                    null
                )
            }
        }

        binding.buttonShowReviewPrompt.setOnClickListener {
            // Clears the stored rating state and the disconnect count together, so the prompt
            // shows again on the next drive screen visit.
            prefs.isAppRated = false
            App.wasRatingPrompted = false
            App.shouldShowRating = true
            prefs.prematureDriveDisconnectCount = 0

            Toast.makeText(
                requireActivity(),
                "Prompt will show upon your next visit to PK Drive",
                Toast.LENGTH_LONG
            ).show()
        }

        binding.buttonResetPromptToEnableGooglePhotos.setOnClickListener {
            prefs.showGooglePhotosNotEnabledDialog = true

            Toast.makeText(
                requireActivity(),
                "Prompt will now show when starting a backup without Google Photos enabled",
                Toast.LENGTH_LONG
            ).show()
        }

        binding.buttonClearImageCache.setOnClickListener {
            // Runs off the main thread on Dispatchers.Default; lifecycleScope cancels the work if
            // the fragment is destroyed.
            lifecycleScope.launch(Dispatchers.Default) {
                clearImageCache(this@DevConsoleFragment)
            }
        }

        return binding.root
    }

    private fun setUpBackupTypeSpinner() {
        // The list depends on the product: the extra SSD mode entry appears only in the Ultimate
        // Backup build, giving three items instead of two.
        val items = if (isUltimateBackup()) {
            listOf("Normal", "Manual", "Manual (UB SSD mode)")
        } else {
            listOf("Normal", "Manual")
        }

        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerBackupType.adapter = adapter

        binding.spinnerBackupType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Consumes the selection that setSelection below triggers during setup, so opening
                // the screen does not recreate the activity.
                if (isInitializingSpinner) {
                    isInitializingSpinner = false
                    return
                }

                // The handler matches on item text rather than position, so the labels in the when
                // branches must match the items list exactly.
                val selectedItem = parent!!.getItemAtPosition(position).toString()

                when (selectedItem) {
                    "Normal" -> {
                        prefs.performBackupsManually = false
                        App.isManualBackup = false

                        if (isUltimateBackup())
                            // Both "Normal" and "Manual" select the 4-in-1 product; only the SSD
                            // entry selects UB_SSD.
                            prefs.userSelectedProduct = Prefs.UserSelectedProduct.UB_4_IN_1
                    }
                    "Manual" -> {
                        prefs.performBackupsManually = true
                        App.isManualBackup = true

                        if (isUltimateBackup())
                            prefs.userSelectedProduct = Prefs.UserSelectedProduct.UB_4_IN_1
                    }
                    "Manual (UB SSD mode)" -> {
                        prefs.performBackupsManually = true
                        App.isManualBackup = true

                        if (isUltimateBackup())
                            prefs.userSelectedProduct = Prefs.UserSelectedProduct.UB_SSD
                    }
                }

                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                (requireActivity() as MainActivity).recreate()

                // Any real selection sends the user back to the first tab, recreates the activity
                // so the mode change takes effect, and rebuilds the drive state.
                PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Maps the current state back onto the list: manual mode with SSD mode gives 2, manual
        // mode alone gives 1, normal mode gives 0.
        val selectedPosition = when {
            App.isManualBackup -> {
                if (isInUbSsdMode()) {
                    2
                } else {
                    1
                }
            }
            else -> {
                0
            }
        }

        // Passing false for animate sets the position without an animation before the listener
        // runs.
        binding.spinnerBackupType.setSelection(selectedPosition, false)
    }

    private fun setUpCloneBackupSpinner() {
        val items = listOf("Never", "Next backup only", "Always")

        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCloneBackups.adapter = adapter

        binding.spinnerCloneBackups.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Same guard as the backup type spinner, sharing the same flag.
                if (isInitializingSpinner) {
                    isInitializingSpinner = false
                    return
                }

                val selectedItem = parent!!.getItemAtPosition(position).toString()

                when (selectedItem) {
                    "Never" -> {
                        prefs.alwaysCloneBackups = false
                        prefs.isCloneBackupEnabled = false
                    }
                    "Next backup only" -> {
                        prefs.alwaysCloneBackups = false
                        prefs.isCloneBackupEnabled = true
                    }
                    "Always" -> {
                        prefs.alwaysCloneBackups = true
                        prefs.isCloneBackupEnabled = false
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // alwaysCloneBackups is checked first, so if both flags are true the spinner shows
        // "Always" (position 2).
        val selectedPosition = when {
            prefs.alwaysCloneBackups -> {
                2
            }
            prefs.isCloneBackupEnabled -> {
                1
            }
            else -> {
                0
            }
        }

        binding.spinnerCloneBackups.setSelection(selectedPosition, false)
    }

    /**
     * Sends the names, the optional birthday and the stored token to the account API, then updates
     * prefs from the reply on the main thread.
     */
    fun makeUserUpdateRequest(firstName: String, lastName: String, birthday: String?) {
        showProgressView()

        PkcApiService.createRxJavaPkcApiService()
            .updateUser(
                UpdateUserRequest(
                    first_name = firstName,
                    last_name = lastName,
                    birthday = birthday,
                    token = prefs.userToken
                )
            )
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Both the result and error handlers return early once the fragment has no
                // activity, so they never touch views or context after it detaches.
                if (activity == null) return@subscribe // Check if the fragment is still attached to the activity

                dismissProgressView()

                // A null reply only dismisses the progress view, with no message shown.
                if (it != null) {
                    // The status comparison ignores case, so "Success" or "SUCCESS" also count as
                    // success.
                    if (it.status.equals("success", true)) {
                        // The user and token are stored only if both are present, and the
                        // account-created flag is set alongside them; the success toast shows
                        // either way.
                        if (it.user != null && it.token != null) {
                            prefs.user = it.user
                            prefs.userToken = it.token
                            PhoneHomeData.instance.setBoolValue("is_account_created", true)
                        }

                        Toast.makeText(context, getString(R.string.account_update_success), Toast.LENGTH_SHORT).show()
                    } else {
                        // A reply with any other status shows the server's message in a
                        // dismissable bar.
                        showCafeBar(requireActivity(),
                            binding.root,
                            "Failed to update account ${it.message}",
                            "DISMISS",
                            5000,
                            null)
                    }
                }
            }) {
                if (activity == null) return@subscribe // Check if the fragment is still attached to the activity

                dismissProgressView()
                // A missing localizedMessage falls back to "Unknown error" for both the log and
                // the bar.
                logMessage(TAG, it.localizedMessage ?: "Unknown error")

                showCafeBar(requireActivity(), binding.root, it.localizedMessage ?: "Unknown error", "DISMISS", 5000, null)
            }
    }

    override fun resetProgressed(progress: Float) {
        // Turns the reported fraction into a whole percentage; for example, 0.456 becomes 45.6 and
        // rounds to 46, giving "Reset 46% complete".
        val progressPercentage = (progress * 100).roundToInt()
        showProgressView("Reset $progressPercentage% complete")
        // The same text goes on the reset button as well as the progress view.
        binding.buttonFactoryResetNow.text = "Reset $progressPercentage% complete"
    }

    override fun resetCanceled() {
        // A canceled reset still rebuilds the drive state, just as a completed one does.
        PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
    }

    override fun resetCompleted() {
        // Completion hides the progress view shown when the reset began, then rebuilds the drive
        // state.
        dismissProgressView()

        Toast.makeText(requireActivity(), "Factory reset complete", Toast.LENGTH_LONG).show()

        PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
    }

    /**
     * Left empty because onCreateView shows the "Reset 0% complete" progress before calling
     * startReset.
     */
    override fun resetStarted() {

    }

    override fun onStop() {
        super.onStop()

        // Dismisses any progress view from a reset or account update when the fragment stops.
        dismissProgressView()
    }
}

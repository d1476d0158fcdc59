/*
 * Shows the waiting screen used while no drive is ready, switching between a "connect now" panel
 * and a scanning panel as the drive state changes. The observer registered in onCreateView reads
 * each DriveState from PKDrive's driveStateMediator and sets which panel is visible, its texts and
 * its text sizes. Detecting and scanning states call restartTimer, which launches a coroutine that
 * reveals the timeout instructions card once NO_DRIVE_FRAGMENT_TIMEOUT_IN_MILLIS passes with no
 * restart. Invalid or unavailable states cancel that coroutine and show the connect panel. The
 * timer coroutine and the observer's log message share driveDetectedTimestamp and
 * timerCoroutineJob.
 */
package com.seltemex.picturekeeperlibrary.ui.noDrive

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentNoDriveBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import com.seltemex.picturekeeperlibrary.utils.NO_DRIVE_FRAGMENT_TIMEOUT_IN_MILLIS

class NoDriveFragment : BaseFragment() {
    private var _binding: FragmentNoDriveBinding? = null
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Throws if read before onCreateView assigns _binding, so every view access must come after
     * inflation.
     */
    private val binding get() = _binding!!
    /**
     * Stays -1 until the first timer coroutine starts; the timer loop only keeps waiting while
     * this is non-negative.
     */
    private var driveDetectedTimestamp: Long = -1
    /**
     * Holds the single running timeout coroutine so restartTimer and the invalid-drive branch can
     * cancel it.
     */
    private var timerCoroutineJob: Job? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (this.requireActivity() as MainActivity).apply {
            /* Hide bottom navigation view */
            this.setBottomNavigationViewVisibility(View.GONE)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNoDriveBinding.inflate(inflater, container, false)

        binding.imageViewConnectNow.setImageResource(
            if (isAnyUbModule()) R.drawable.no_drive_ub else R.drawable.no_drive_pkc
        )

        // Limits the picture to 30% of the connect layout's height for UB modules; other modules
        // keep the layout's own constraints.
        if (isAnyUbModule()) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.constraintLayoutConnectNow)
            constraintSet.constrainPercentHeight(binding.imageViewConnectNow.id, 0.3f)
            constraintSet.applyTo(binding.constraintLayoutConnectNow)
        }

        binding.lottieAnimationViewProgress.setAnimation(
            if (isAnyUbModule()) R.raw.scanning_drive_animation_ub else R.raw.scanning_drive_animation_pkc
        )

        binding.textViewConnectNowTitle.text = getString(R.string.no_drive_title, shortDriveName)

        binding.textViewVersionNumber.text = getAppVersionInfo(requireActivity())

        binding.buttonDriveHelp.setOnClickListener {
            mainViewModel.addFragment(DriveHelpFragment())
        }

        binding.buttonContactSupportTeam.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        val driveStateMediator = PKDrive.instance.driveStateMediator
        // Bound to viewLifecycleOwner, so the observer stops with the fragment's view rather than
        // with the fragment.
        driveStateMediator.observe(viewLifecycleOwner) { driveState ->
            // Hide the "Drive is taking too long" info when the drive state changes
            binding.cardViewTimeoutInstructions.visibility = View.GONE

            // These four detection states restart the countdown each time one arrives, so the
            // timeout measures time since the latest progress, not since the first detection.
            if (driveState == DriveState.USB_DETECTED ||
                driveState == DriveState.CHECKING_SAF_PERMISSION ||
                driveState == DriveState.WAITING_FOR_MOUNT ||
                driveState == DriveState.SAF_PERMISSION_GRANTED
            ) {
                restartTimer()
                // restartTimer has just reset the timestamp, so this shows close to the full
                // timeout, e.g. a 60000 ms timeout gives (60000 - elapsed) / 1000 = 60 seconds.
                logMessage(
                    TAG,
                    "Reading drive: ${(driveDetectedTimestamp + NO_DRIVE_FRAGMENT_TIMEOUT_IN_MILLIS - System.currentTimeMillis()) / 1000} seconds until timeout"
                )
                binding.textViewScanningTitle.text =
                    getString(R.string.detecting_drive_please_wait, shortDriveName)
                binding.textViewScanningTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                )
                binding.textViewScanningSubtitle.text = ""
                binding.textViewScanningSubtitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                )
            } else if (driveState is DriveState.SCANNING_FILES_ON_DRIVE) {
                restartTimer()
                logMessage(TAG, "Reading drive: ${driveState.filesScanned} files found.")
                binding.textViewScanningTitle.text =
                    getString(R.string.reading_drive_files_found, shortDriveName)
                // A count of 0 or 1 leaves the subtitle empty; 5 gives "5 files found".
                binding.textViewScanningSubtitle.text =
                    if (driveState.filesScanned <= 1) "" else "${driveState.filesScanned} files found"
                binding.textViewScanningTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                )
                binding.textViewScanningSubtitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                )
            } else if (driveState == DriveState.USB_INVALID || driveState == DriveState.USB_UNAVAILABLE) {
                // Cancelling the timer keeps the timeout card hidden, since the observer already
                // hid it above.
                timerCoroutineJob?.cancel()
                binding.constraintLayoutScanning.visibility = View.GONE
                binding.constraintLayoutConnectNow.visibility = View.VISIBLE
                binding.textViewScanningTitle.text = "No Drive Detected"
                binding.textViewScanningTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_no_drive_fragment_title)
                )
                binding.textViewScanningSubtitle.text = getString(R.string.no_drive_error_message)
                binding.textViewScanningSubtitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_medium)
                )
            } // else
        } // driveStateMediator.observe

        return binding.root
    } // onCreateView()

    private fun restartTimer() {
        // Cancelling before starting ensures only one timer coroutine runs; starting a new one
        // also resets driveDetectedTimestamp.
        timerCoroutineJob?.cancel()
        startDriveTakingTooLongTimer()
        // Showing the scanning panel here means every state that restarts the timer also swaps
        // away from the connect panel.
        binding.constraintLayoutScanning.visibility = View.VISIBLE
        binding.constraintLayoutConnectNow.visibility = View.GONE
    } // restartTimer()

    private fun startDriveTakingTooLongTimer() {
        // Launched in lifecycleScope, so the timer is cancelled automatically when the fragment's
        // lifecycle is destroyed.
        timerCoroutineJob = lifecycleScope.launch {
            driveDetectedTimestamp = System.currentTimeMillis()
            // Polls once a second and exits when elapsed time exceeds the timeout, so the card
            // appears at most about a second late.
            while (driveDetectedTimestamp >= 0 &&
                abs(System.currentTimeMillis() - driveDetectedTimestamp) <= NO_DRIVE_FRAGMENT_TIMEOUT_IN_MILLIS
            ) {
                delay(1000)
            } // while
            // Timed out: show the "Drive is taking too long" info
            withContext(Dispatchers.Main) {
                // After this the card stays visible until the next drive state change hides it
                // again.
                binding.cardViewTimeoutInstructions.visibility = View.VISIBLE
            }
        } // launch()
    } // startDriveTakingTooLongTimer()
}

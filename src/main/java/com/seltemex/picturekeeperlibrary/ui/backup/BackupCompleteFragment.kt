/*
 * Shows the result screen after a backup run. The fragment snapshots the shared BackupData status
 * and counters when it is constructed, because onCreateView later calls resetBackupData on that
 * shared instance. After inflating the view it writes the drive data files (only if a drive is
 * connected) and sends a push notification for manual backups. displayBackupResults then compares
 * copied against expected counts to choose the title, icon, overlay and message, and maps the
 * final status to an error line. A drive-state observer hides the drive-related controls whenever
 * the drive leaves USB_READY.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentBackupCompleteBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.fetchEjectionInstructionsFragmentToShow
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import org.json.JSONException
import org.json.JSONObject

class BackupCompleteFragment : BaseFragment() {
    private var _binding: FragmentBackupCompleteBinding? = null
    /**
     * Non-null view of the binding; it is valid only after onCreateView has inflated the layout
     * into _binding.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * These three values are read once when the fragment is constructed, before resetBackupData
     * runs in onCreateView. Every later read in this class uses these copies, not the live
     * BackupData.
     */
    private val backupStatusAtEndOfBackup = BackupData.instance.backupStatus
    private val assetsCopied = BackupData.instance.assetsCopied.get()
    private val assetsToCopy = BackupData.instance.assetsToCopy.get()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        _binding = FragmentBackupCompleteBinding.inflate(inflater, container, false)

        binding.buttonViewFilesOnDrive.setOnClickListener {
            // Records the click for PhoneHome, then switches the bottom navigation to the tab at
            // index 2.
            PhoneHomeData.instance.setBoolValue("is_view_files_clicked", true)
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
        }

        binding.buttonGoHome.setOnClickListener {
            goHomeClicked()
        }

        // The drive data file and the rescan sync file are written only while a drive is
        // connected; otherwise this step is skipped silently.
        if (PKDrive.instance.isDriveConnected) {
            DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
            DriveData.instance.writeRescanPathsToSyncFile()
        }

        // Manual backups hide the view-files button and push a "Backup Complete!" notification to
        // the player id stored in prefs.
        if (App.isManualBackup) {
            binding.buttonViewFilesOnDrive.visibility = View.GONE

            try {
                // The org.json parser accepts the single-quoted keys and values used here. A
                // JSONException is logged and swallowed, so a failed notification never blocks the
                // screen.
                val notificationContent =
                        JSONObject("{'contents': {'en':'Backup Complete!'}, 'include_player_ids': ['" + prefs.oneSignalId + "']}")

                OneSignal.postNotification(notificationContent, null)
            } catch (e: JSONException) {
                logMessage(TAG, e.stackTraceToString())
            }
        }

        // On ChromeOS the eject banner and the top drop shadow are both hidden; on other devices
        // both are shown.
        binding.constraintLayoutEjectBanner.visibility = if (isChromeOS()) View.GONE else View.VISIBLE

        binding.dropShadowTop.visibility = if (!isChromeOS()) View.VISIBLE else View.GONE

        binding.constraintLayoutEjectBanner.setOnClickListener { mainViewModel.addFragment(fetchEjectionInstructionsFragmentToShow(
            requireActivity())) }

        // observe the drive state mediator so we can dynamically hide
        // the eject banner and view files button if the drive gets disconnected
        PKDrive.instance.driveStateMediator.observe(viewLifecycleOwner) {
            // Controls are only ever hidden here, never re-shown, so they stay gone even if the
            // drive later returns to USB_READY.
            if (it != DriveState.USB_READY) {
                binding.constraintLayoutEjectBanner.visibility = View.GONE
                binding.dropShadowTop.visibility = View.GONE
                binding.buttonViewFilesOnDrive.visibility = View.GONE
            }
        }

        // Results are displayed before the reset below. They come from the snapshot fields, while
        // the reset clears shared state for the next backup.
        displayBackupResults()

        BackupData.instance.resetBackupData()

        return binding.root
    }

    private fun displayBackupResults() {
        // Success means every expected asset was copied: 0 of 0 counts as success, 3 of 5 as
        // failure.
        val backupSuccessful = assetsCopied == assetsToCopy

        if (backupSuccessful) {
            // indicate to PhoneHome that the backup is complete
            PhoneHomeData.instance.setBoolValue("is_backup_complete", true)
        }

        // A rating prompt needs actual work done, so a 0-of-0 run sets false even though it
        // succeeded.
        App.shouldShowRating =
                backupSuccessful && assetsCopied > 0

        // set the success/failure message
        val successMessage = if (assetsToCopy == 0) {
            // With nothing to copy, the message names the drive and says everything is caught up,
            // whatever the final status.
            getString(R.string.backup_complete_all_caught_up, shortDriveName)
        } else {
             // The manual-backup message takes only the two counts, with no drive name, e.g. 3 and
             // 5.
             if (App.isManualBackup) {
                 getString(R.string.backup_complete_files_copied_manual_backup, assetsCopied, assetsToCopy)
             } else {
                 getString(R.string.backup_complete_files_copied, assetsCopied, assetsToCopy, shortDriveName)
             }
        }
        binding.textViewBackupCompleteMessage.text = successMessage

        // set the title
        binding.textViewBackupCompleteTitle.text =
                getString(if (backupSuccessful) R.string.backup_complete_success else R.string.backup_complete_failure)

        // set the status icon success/failure icon
        binding.imageViewStatusIcon.setImageResource(if (backupSuccessful) R.drawable.success_icon else R.drawable.error_icon)

        // set the green or white overlay behind the status icon
        binding.imageViewOverlay.setImageResource(if (backupSuccessful) R.drawable.background_green_overlay else R.drawable.background_white_overlay)

        // save the most recently retrieved file counts in the backups directory for display in Advanced screen
        val fileCounts =
                "${DriveData.instance.photosSaved} photos, ${DriveData.instance.videosSaved} videos, ${DriveData.instance.othersSaved} others"
        // Stored as text such as "10 photos, 2 videos, 0 others" for the Advanced screen to show.
        prefs.lastRecordedFileCountsInBackupsDirectory = fileCounts

        // When Clone Backups is enabled, the log line gets a warning that the counts may be stale
        // until the next scan.
        logMessage(
                TAG,
                "Drive file counts after backup completed: ${DriveData.instance.filesSaved} files found ($fileCounts).${if (prefs.isCloneBackupEnabled) " NOTE: File counts may be inaccurate until next drive scan because Clone Backups was enabled." else ""}"
        )

        // Statuses without a branch leave the error text as the layout set it.
        when (backupStatusAtEndOfBackup) {
            BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> showLowStorageAlert()
            BackupData.BackupStatus.FAILURE_LOW_BATTERY ->
                binding.textViewBackupCompleteError.text =
                        getString(R.string.backup_complete_low_battery)
            BackupData.BackupStatus.FAILURE_LOST_CONNECTION ->
                binding.textViewBackupCompleteError.text =
                        getString(R.string.backup_complete_lost_connection)
            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> {
                binding.textViewBackupCompleteError.text =
                        getString(R.string.backup_complete_drive_disconnected)
                binding.buttonViewFilesOnDrive.visibility = View.GONE
                // With the view-files button hidden, Go Home is restyled as the primary button
                // with white text; the IO-error branch does the same.
                binding.buttonGoHome.background = ResourcesCompat.getDrawable(resources, R.drawable.button_ripple_color_primary, null)
                binding.buttonGoHome.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            }
            BackupData.BackupStatus.FAILURE_IO_ERROR -> {
                binding.textViewBackupCompleteError.text =
                        getString(R.string.backup_complete_io_error)
                binding.buttonGoHome.background = ResourcesCompat.getDrawable(resources, R.drawable.button_ripple_color_primary, null)
                binding.buttonGoHome.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                binding.buttonViewFilesOnDrive.visibility = View.GONE
            }
            BackupData.BackupStatus.FAILURE_GOOGLE_PHOTOS_API_EXCEPTION ->
                binding.textViewBackupCompleteError.text =
                        getString(R.string.backup_complete_google_photos_api_exception)
            else -> {
            }
        }
    }

    private fun showLowStorageAlert() {
        // Plain text is set first and then replaced below by a spannable copy of the same string
        // that carries the link.
        binding.textViewBackupCompleteError.text =
                getString(R.string.backup_complete_drive_full, assetsToCopy - assetsCopied)

        // build the alert text with a clickable "Click here" link
        val alertText =
                getString(R.string.backup_complete_drive_full, assetsToCopy - assetsCopied)

        val ss = SpannableString(alertText)
        // The link position is found by searching the formatted string for the literal "Click
        // here".
        val clickIndex = alertText.indexOf("Click here")

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                requireActivity().openWebPage(getString(R.string.url_additional_drive_current_drive_full)

                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // super applies the default link styling first; the two lines after it then
                // override the underline and the colour.
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(requireActivity(), R.color.pk_dark_grey)
            }
        }

        // The span covers 10 characters, the length of "Click here". For example, a match at index
        // 12 spans 12 to 22.
        ss.setSpan(clickableSpan, clickIndex, clickIndex + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.textViewBackupCompleteError.linksClickable = true
        // Without LinkMovementMethod, taps on a TextView never reach ClickableSpan.onClick.
        binding.textViewBackupCompleteError.movementMethod = LinkMovementMethod.getInstance()
        binding.textViewBackupCompleteError.setText(ss, TextView.BufferType.SPANNABLE)
    }

    fun goHomeClicked() {
        // The go-home click is reported only when at least one asset was copied, using the
        // snapshot value rather than BackupData.
        if (assetsCopied > 0) {
            PhoneHomeData.instance.setBoolValue("is_go_home_clicked", true)
        }

        // navigate the MainActivity BottomNavigationView to the first tab
        (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
    }
}

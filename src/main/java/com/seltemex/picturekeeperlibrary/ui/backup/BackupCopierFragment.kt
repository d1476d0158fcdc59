/*
 * Runs the copy phase of a backup and reflects it on screen. BackupCopier drives the work and
 * calls back through BackupCopierInterface: a start, progress and completion call for each asset,
 * then exactly one of complete, failed or cancelled, which decides the next screen through the
 * activity-scoped MainViewModel. Totals come from the shared BackupData singleton, and
 * App.isManualBackup picks the titles and the follow-up screens. The copier is created once, in
 * onViewCreated. The accelerometer listener is registered in onResume and removed in onPause, so
 * movement is only watched while the screen is in front.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentBackupCopierBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupIncompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupStep2Fragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_MOVEMENT_DETECTED_DURING_BACKUP
import com.seltemex.picturekeeperlibrary.utils.logging.PARAM_MOVEMENT_DETECTED_INCIDENT_NUMBER
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The screen of a running backup: it starts a BackupCopier on the assets queued in BackupData
 * (searching the phone first for an incremental backup), shows the file being copied and the
 * overall progress, and when the copier is done moves on to the results: BackupCompleteFragment
 * for a drive backup, the next manual-backup step (or the "incomplete" screen) for a manual one.
 *
 * While the copy runs it watches the accelerometer, since moving the phone is what loosens a
 * drive, and shows the drive warning when the phone is moved.
 */
class BackupCopierFragment : BaseFragment(), BackupCopierInterface, SensorEventListener {

    /**
     * Copier callbacks may arrive after onDestroyView, so they read this field and stop on null
     * rather than using binding.
     */
    private var _binding: FragmentBackupCopierBinding? = null
    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Shared with the activity, which performs the fragment replacements requested below.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /** Created once, on the first view, so a recreated view doesn't start a second copy. */
    private var backupCopier: BackupCopier? = null

    /** Counts the assets started, for the "12 of 340" line. */
    private var assetsStarted = 0

    private var sensorManager: SensorManager? = null
    /**
     * Null means there is no earlier reading to compare with; onPause clears it so the first
     * reading after a resume is only stored.
     */
    private var lastAccelerationMagnitude: Float? = null
    /**
     * Counts each time the warning appears from hidden; the count is sent as the incident number.
     */
    private var movementIncidents = 0
    /**
     * Posted on the warning layout and removed in onDestroyView; the null-safe access still covers
     * a run after the view is gone.
     */
    private val hideDriveWarning = Runnable { _binding?.constraintLayoutDriveWarning?.visibility = View.GONE }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBackupCopierBinding.inflate(inflater, container, false)

        // Only before the first asset starts; a view recreated after, say, 3 assets has
        // assetsStarted 3 and shows the copying title instead.
        val isSearching = BackupData.instance.backupType == BackupData.BackupType.INCREMENTAL && assetsStarted == 0
        binding.textViewBackupTitle.text = when {
            isSearching -> getString(R.string.backup_copier_searching_title)
            App.isManualBackup -> getString(R.string.backup_copier_preparing_title)
            else -> getString(R.string.backup_copier_copying_title, shortDriveName)
        }
        binding.textViewBackupSubtitle.text = if (isSearching) getString(R.string.backup_copier_searching_subtitle) else ""
        binding.textViewOverallProgressCount.text = ""
        binding.textViewDriveWarning.text = getString(R.string.backup_copier_drive_warning)
        binding.imageViewDriveWarning.setImageResource(R.drawable.ic_warning)
        binding.constraintLayoutDriveWarning.visibility = View.GONE
        binding.frameLayoutVideoIcon.visibility = View.GONE
        // The overall bar takes a percentage computed in backupCopierDidCompleteCopyAsset.
        binding.progressBarOverall.max = 100
        binding.progressBarCurrentAsset.progress = 0

        // The step line belongs to the four manual-backup screens; this screen is step 1.
        binding.constraintLayoutManualBackupProgression.visibility = if (App.isManualBackup) View.VISIBLE else View.GONE
        // Step 1 of the manual-backup line is highlighted because this screen is that step.
        binding.textViewStep1.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))

        binding.buttonCancel.setOnClickListener { promptToCancelBackup() }
        // Tied to viewLifecycleOwner, so the callback goes away with the view; Back asks for
        // confirmation instead of leaving mid-copy.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                promptToCancelBackup()
            }
        })

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment instance outlives its view, so the null check keeps a recreated view from
        // starting a second copy.
        if (backupCopier == null) {
            backupCopier = BackupCopier.newInstance(this, requireActivity() as BaseActivity, this).also {
                it.startBackup()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A phone without an accelerometer gets no listener, and movement is never reported.
        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(this)
        // The next reading after a resume must not be compared with one taken before the pause.
        lastAccelerationMagnitude = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending hide from running once the view is torn down.
        _binding?.constraintLayoutDriveWarning?.removeCallbacks(hideDriveWarning)
        _binding = null
    }

    private fun promptToCancelBackup() {
        showAlertDialog {
            setTitle(getString(R.string.backup_copier_cancel_title))
            setMessage(getString(R.string.backup_copier_cancel_message))
            positiveButton(getString(R.string.backup_copier_cancel_confirm)) {
                // Cancelling is handed to the copier; this screen does not navigate away itself.
                backupCopier?.cancelBackupUserPrompted()
            }
            // With no action, this button only closes the dialog and the copy goes on.
            negativeButton(getString(R.string.backup_copier_cancel_keep_going))
        }
    }

    override suspend fun backupCopierDidStartCopyAsset(asset: PhoneAsset) {
        val binding = _binding ?: return
        // Counts every start, whatever that asset's outcome, so the line reads "assetsStarted of
        // assetsToCopy".
        assetsStarted++
        binding.textViewBackupTitle.text = if (App.isManualBackup) {
            getString(R.string.backup_copier_preparing_title)
        } else {
            getString(R.string.backup_copier_copying_title, shortDriveName)
        }
        binding.textViewBackupSubtitle.text = asset.assetName
        binding.textViewOverallProgressCount.text =
            getString(R.string.backup_copier_progress_count, assetsStarted, BackupData.instance.assetsToCopy.get())
        binding.progressBarCurrentAsset.progress = 0
        showPreview(asset)
    }

    override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {
        // The fraction is dropped, so 42.9 shows as 42.
        _binding?.progressBarCurrentAsset?.progress = progress.toInt()
    }

    override suspend fun backupCopierDidCompleteCopyAsset(asset: PhoneAsset, success: Boolean) {
        val binding = _binding ?: return
        val backupData = BackupData.instance
        // Weighted values give the percentage by integer division: current 250 and total 1000 give
        // 25. A total of 0 leaves the bar unchanged and avoids dividing by zero.
        val total = backupData.weightedProgressTotalForCopyPhase.get()
        if (total > 0) {
            binding.progressBarOverall.progress = backupData.weightedProgressCurrentValueForCopyPhase.get() * 100 / total
        }
    }

    /**
     * The file being copied shows in front; the one before it moves behind. Google Photos items
     * have no file on the phone yet, so their small rendition is loaded.
     */
    private fun showPreview(asset: PhoneAsset) {
        val binding = _binding ?: return
        // The drawable is copied before Glide replaces it, so the back view shows the previous
        // file.
        binding.imageViewPreviewSecond.setImageDrawable(binding.imageViewPreviewFirst.drawable)
        binding.frameLayoutVideoIcon.visibility = if (asset.assetType == PKAssetType.VIDEO) View.VISIBLE else View.GONE
        val model: Any = when {
            // The size parameters on the base URL request a small Google Photos rendition instead
            // of the full file.
            asset is GooglePhotosAsset -> "${asset.baseUrl}=w400-h400"
            asset.assetType == PKAssetType.PHOTO || asset.assetType == PKAssetType.VIDEO -> asset.uri
            else -> R.drawable.ic_document
        }
        // Glide bound to the fragment stops the load when the fragment goes away.
        Glide.with(this)
            .load(model)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder_error_icon)
            .into(binding.imageViewPreviewFirst)
    }

    override fun backupCopierComplete() {
        logMessage(TAG, "Backup copier completed")
        // Replacing the screen means Back from the result screen does not return to a finished
        // copy.
        mainViewModel.replaceCurrentFragment(
            if (App.isManualBackup) ManualBackupStep2Fragment() else BackupCompleteFragment()
        )
    }

    override fun backupCopierFailed() {
        logMessage(TAG, "Backup copier failed with status ${BackupData.instance.backupStatus}")
        // A failure and a cancellation lead to the same result screens.
        showResultsOfUnfinishedBackup()
    }

    override fun backupCopierCancelled() {
        logMessage(TAG, "Backup copier was cancelled")
        showResultsOfUnfinishedBackup()
    }

    private fun showResultsOfUnfinishedBackup() {
        // A drive backup shows BackupCompleteFragment even when it stopped early; a manual backup
        // gets the screen that offers a retry.
        mainViewModel.replaceCurrentFragment(
            if (App.isManualBackup) ManualBackupIncompleteFragment() else BackupCompleteFragment()
        )
    }

    /**
     * A change of the acceleration's size by more than MOVEMENT_THRESHOLD between two readings
     * counts as the phone being moved (lying still, the size stays at gravity's).
     */
    override fun onSensorChanged(event: SensorEvent) {
        // The magnitude is the length of the acceleration vector; a phone lying still reads about
        // 9.81.
        val (x, y, z) = Triple(event.values[0], event.values[1], event.values[2])
        val magnitude = sqrt(x * x + y * y + z * z)
        val lastMagnitude = lastAccelerationMagnitude
        lastAccelerationMagnitude = magnitude
        // A still reading of 9.8 followed by 12.0 differs by 2.2, which is at least 1.5 and counts
        // as movement; 9.8 then 10.5 is ignored.
        if (lastMagnitude == null || abs(magnitude - lastMagnitude) < MOVEMENT_THRESHOLD) return

        val binding = _binding ?: return
        // Movement while the warning is already showing does not count as a new incident, so
        // steady shaking is logged once.
        if (binding.constraintLayoutDriveWarning.visibility != View.VISIBLE) {
            movementIncidents++
            logAnalyticsEvent(
                EVENT_MOVEMENT_DETECTED_DURING_BACKUP,
                listOf(Pair(PARAM_MOVEMENT_DETECTED_INCIDENT_NUMBER, movementIncidents.toString()))
            )
            binding.constraintLayoutDriveWarning.visibility = View.VISIBLE
        }
        // Moving the phone restarts the timer, so the warning stays until 5 seconds pass without
        // movement.
        binding.constraintLayoutDriveWarning.removeCallbacks(hideDriveWarning)
        binding.constraintLayoutDriveWarning.postDelayed(hideDriveWarning, DRIVE_WARNING_DURATION_IN_MILLIS)
    }

    /**
     * Accuracy changes do not affect the movement check.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        /** In m/s²; a hand picking the phone up changes the reading by several times this. */
        private const val MOVEMENT_THRESHOLD = 1.5f
        /**
         * How long the warning stays up after the last detected movement.
         */
        private const val DRIVE_WARNING_DURATION_IN_MILLIS = 5000L
    }
}

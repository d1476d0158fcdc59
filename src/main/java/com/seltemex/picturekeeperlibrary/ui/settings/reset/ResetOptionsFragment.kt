package com.seltemex.picturekeeperlibrary.ui.settings.reset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentResetOptionsBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.ResetInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import kotlin.math.roundToInt

/**
 * The Reset screen of Advanced options. Each row erases one thing after the user confirms; in
 * manual backup mode, which has no drive, only the manual backup reset and the upload records
 * are offered. While a reset runs, a progress panel with a Cancel button covers the rows.
 */
class ResetOptionsFragment : BaseFragment(), ResetInterface {

    private var _binding: FragmentResetOptionsBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override var isBottomNavigationViewVisible = true

    private val mainViewModel: MainViewModel by activityViewModels()

    /** The reset running now, if any; Cancel goes to it. */
    private var resetManager: ResetManager? = null

    /** The reset types that change the drive, which must be rescanned afterwards. */
    private var runningResetTouchesDrive = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentResetOptionsBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.textViewPageTitle.text = if (App.isManualBackup) "Reset" else "Reset Drive"
        binding.textViewEraseAllFilesSubtitle.text =
            "Removes the backed-up files from your $shortDriveName drive. The app keeps its " +
                    "records, so your next backup only copies new files."
        binding.textViewEraseAllFilesAndBackupRecordsSubtitle.text =
            "Removes the backed-up files from your $shortDriveName drive and forgets which files " +
                    "were backed up."
        binding.textViewFactoryResetSubtitle.text =
            "Erases everything on your $shortDriveName drive, your own files too, except its factory file, and forgets every backup."

        val driveRowsVisibility = if (App.isManualBackup) View.GONE else View.VISIBLE
        listOf(
            binding.constraintLayoutEraseFiles, binding.horizontalLineBelowEraseAllFiles,
            binding.constraintLayoutEraseBackupRecords, binding.horizontalLineBelowEraseAllBackupRecords,
            binding.constraintLayoutEraseFilesAndBackupRecords, binding.horizontalLineBelowEraseAllFilesAndBackupRecords,
            binding.constraintLayoutFactoryReset, binding.horizontalLineBelowFactoryReset
        ).forEach { it.visibility = driveRowsVisibility }
        val manualRowVisibility = if (App.isManualBackup) View.VISIBLE else View.GONE
        binding.constraintLayoutManualBackupReset.visibility = manualRowVisibility
        binding.horizontalLineBelowManualBackupReset.visibility = manualRowVisibility

        setUpRow(binding.constraintLayoutEraseFiles, binding.imageButtonEraseAllFiles, ResetType.ERASE_FILES,
            "Erase all files?",
            "Every backed-up file will be removed from your $shortDriveName drive. This can't be undone.")
        setUpRow(binding.constraintLayoutEraseBackupRecords, binding.imageButtonEraseAllBackupRecords, ResetType.ERASE_BACKUP_RECORDS,
            "Erase all backup records?",
            "Your next backup will copy all of your files again. The files on your drive stay.")
        setUpRow(binding.constraintLayoutEraseFilesAndBackupRecords, binding.imageButtonEraseAllFilesAndBackupRecords, ResetType.ERASE_FILES_AND_BACKUP_RECORDS,
            "Erase all files and backup records?",
            "Every backed-up file will be removed from your $shortDriveName drive, and your next backup will copy all of your files again. This can't be undone.")
        setUpRow(binding.constraintLayoutFactoryReset, binding.imageButtonFactoryReset, ResetType.FACTORY,
            "Factory reset?",
            "Everything on your $shortDriveName drive, your own files too, will be erased except its factory file, and every backup forgotten. This can't be undone.")
        setUpRow(binding.constraintLayoutManualBackupReset, binding.imageButtonManualBackupReset, ResetType.MANUAL_BACKUP_RESET,
            "Reset manual backup?",
            "Your next manual backup will include all of your files again.")
        setUpRow(binding.constraintLayoutEraseUploadRecords, binding.imageButtonEraseUploadRecords, ResetType.ERASE_UPLOAD_RECORDS,
            "Erase upload records?",
            "Our server will forget which files this account uploaded.")

        binding.buttonCancelReset.setOnClickListener {
            binding.buttonCancelReset.isEnabled = false
            binding.textViewResetting.text = "Canceling…"
            resetManager?.cancelReset()
        }

        return binding.root
    }

    /** The row and its button both ask first, then start the reset. */
    private fun setUpRow(row: View, button: View, type: ResetType, title: String, message: String) {
        val onClick = View.OnClickListener {
            PhoneHomeData.instance.setBoolValue(PhoneHomeData.kPhoneHomeIsResetClickedKey, true)
            showAlertDialog {
                setTitle(title)
                setMessage(message)
                positiveButton("Erase") { startReset(type) }
                negativeButton("Cancel")
            }
        }
        row.setOnClickListener(onClick)
        button.setOnClickListener(onClick)
    }

    private fun startReset(type: ResetType) {
        // Checked again at the tap, since the drive may have gone while the dialog was open.
        val touchesDrive = type == ResetType.ERASE_FILES ||
                type == ResetType.ERASE_FILES_AND_BACKUP_RECORDS ||
                type == ResetType.FACTORY
        if (touchesDrive && PKDrive.instance.driveStateMediator.value != DriveState.USB_READY) {
            Toast.makeText(requireActivity(), "Please insert your $shortDriveName drive first.", Toast.LENGTH_LONG).show()
            return
        }
        logMessage(TAG, "User started a reset: ${type.name}")
        runningResetTouchesDrive = touchesDrive
        resetManager = ResetManager(this, requireActivity() as BaseActivity, this).also {
            it.startReset(type)
        }
    }

    override fun resetStarted() {
        binding.buttonCancelReset.isEnabled = true
        binding.textViewResetting.text = getString(R.string.settings_resetting)
        binding.circleProgressReset.progress = 0
        binding.constraintLayoutResetProgress.visibility = View.VISIBLE
    }

    override fun resetProgressed(progress: Float) {
        // progress is a fraction, so 0.456 shows as 46%.
        binding.circleProgressReset.progress = (progress * 100).roundToInt()
    }

    /** What was erased before the cancel stays erased; ResetManager explains a failure itself. */
    override fun resetCanceled() {
        finishReset()
    }

    override fun resetCompleted() {
        // Shown before finishReset: after a change to the drive, its new scan takes the app back
        // to the home tab, which removes this screen, and a removed screen can't show a dialog.
        showAlertDialog {
            setTitle("Reset complete")
            setMessage("The reset has finished.")
            positiveButton("OK")
        }
        finishReset()
    }

    /**
     * Hides the progress panel. After a change to the drive its state is rebuilt from a new scan,
     * so the drive's figures everywhere match what is left on it.
     */
    private fun finishReset() {
        resetManager = null
        binding.constraintLayoutResetProgress.visibility = View.GONE
        if (runningResetTouchesDrive) {
            runningResetTouchesDrive = false
            (activity as? MainActivity)?.let { PKDrive.instance.resetDriveStateAfterMajorChange(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

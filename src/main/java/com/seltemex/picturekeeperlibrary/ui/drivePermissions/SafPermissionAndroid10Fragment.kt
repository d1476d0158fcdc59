/*
 * Shows the Android 10 instructions for granting folder access through the Storage Access
 * Framework, with a list of steps whose header opens help or the video tutorial. Pressing the
 * picker button launches the system folder-tree picker from the host activity, so the result goes
 * to the activity, not to this fragment. A prefs string records how far the user got: it is set
 * when the view is created and overwritten once the picker has been launched.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentSafPermissionAndroid10Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SAF_PERMISSION

class SafPermissionAndroid10Fragment : BaseFragment() {

    private var _binding: FragmentSafPermissionAndroid10Binding? = null

    // Non-null once onCreateView has run.
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentSafPermissionAndroid10Binding.inflate(inflater, container, false)

        // Runs on every view creation, so opening this screen again overwrites any earlier
        // recorded result with this message.
        prefs.lastSafPermissionPromptResult = "User was shown the SAF permission instruction screen but didn't click the \"Open Drive Picker\" button."

        // Both lambdas push a new fragment through the shared MainViewModel; the adapter passes
        // them on to the top instructions row.
        val helpClickLambda: () -> Unit = {
            mainViewModel.addFragment(HelpFragment())
        }

        val videoTutorialClickLambda: () -> Unit = {
            mainViewModel.addFragment(PermissionVideoFragment())
        }

        val permissionStepsAdapter = PermissionStepsAdapter(helpClickLambda, videoTutorialClickLambda)

        binding.recyclerView.adapter = permissionStepsAdapter

        // Each tap builds a new intent and launches the picker again.
        binding.buttonOpenDrivePicker.setOnClickListener {

            promptSAFPermissions()

        }

        return binding.root

    }

    /**
     * Builds a folder-tree picker intent with read, write, persistable and prefix grants, then
     * starts it from the host activity.
     */
    private fun promptSAFPermissions() {
        // Use SAF to get permission for apps "data" folder on Android 10

        logMessage(TAG, "Opening SAF picker after instructing user to grant permission")

        @Suppress("DEPRECATION")
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)

        // This gives us persistent read/write permissions for the picked folder
        @Suppress("DEPRECATION")
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )

            // The picker is started on the activity, so the result arrives in the activity's
            // onActivityResult with REQUEST_CODE_SAF_PERMISSION, which the handler there checks.
            requireActivity().startActivityForResult(intent, REQUEST_CODE_SAF_PERMISSION)

        // Written right after the launch call returns, not when a result arrives, so this message
        // stays until something else overwrites it.
        prefs.lastSafPermissionPromptResult = "User clicked the \"Open Drive Picker\" button but didn't select a folder."

    }
}

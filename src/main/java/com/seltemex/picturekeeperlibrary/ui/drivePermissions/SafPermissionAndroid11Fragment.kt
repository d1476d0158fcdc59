/*
 * Shows Android 11+ instructions for granting drive access through the Storage Access Framework,
 * then launches the system folder picker. onCreateView inflates the binding, records a default
 * outcome in prefs, styles three instruction texts at fixed character ranges and wires three
 * buttons. The picker button runs promptSAFPermissions, which starts the picker on a mounted
 * removable volume that is not an SD card when one is found. The picker result goes to the hosting
 * activity under REQUEST_CODE_SAF_PERMISSION. prefs.lastSafPermissionPromptResult is overwritten
 * at each stage, so its last value shows how far the user got.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSafPermissionAndroid11Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isRemovableVolumeAnSdCard
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SAF_PERMISSION

class SafPermissionAndroid11Fragment: BaseFragment() {
    /**
     * Scoped to the activity, so this fragment shares its MainViewModel with the activity and its
     * other fragments.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentSafPermissionAndroid11Binding? = null
    /**
     * Non-null accessor over _binding; reading it while _binding is null, such as before inflate
     * runs in onCreateView, throws NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // StorageManager.recentStorageVolumes, used in promptSAFPermissions, exists only from API
        // 30, so below Android 11 the view is never built and callers must route to this screen
        // only on API 30 or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            throw RuntimeException("Opened SAFPermissionsAndroid11Fragment on a version lower than Android 11.")
        }

        _binding = FragmentSafPermissionAndroid11Binding.inflate(inflater, container, false)
        // Written before any interaction, so if the user leaves without pressing the picker button
        // this message stays as the recorded outcome; promptSAFPermissions replaces it.
        prefs.lastSafPermissionPromptResult = "User was shown the SAF permission instruction screen but didn't click the \"Open Drive Picker\" button."

        // The span ranges below are character offsets into this localized string, end exclusive,
        // and must be updated whenever the text or a translation changes; an end past the string's
        // length makes setSpan throw IndexOutOfBoundsException.
        val pkcSafPermissionMessage =
            binding.root.context.getString(R.string.pkc_saf_permission_message)
        val pkcSafPermissionMessageSpan = SpannableString(pkcSafPermissionMessage)

        // Each highlighted range gets three spans: text 7% larger, bold, and black with alpha CC
        // (mostly opaque). Here the ranges are 42 to 54 and 116 to 133.
        pkcSafPermissionMessageSpan.setSpan(
            RelativeSizeSpan(1.07f),
            42,
            54,
            0
        )

        pkcSafPermissionMessageSpan.setSpan(
            StyleSpan(BOLD),
            42,
            54,
            0
        )

        pkcSafPermissionMessageSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            42,
            54,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        pkcSafPermissionMessageSpan.setSpan(
            RelativeSizeSpan(1.07f),
            116,
            133,
            0
        )

        pkcSafPermissionMessageSpan.setSpan(
            StyleSpan(BOLD),
            116,
            133,
            0
        )

        pkcSafPermissionMessageSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            116,
            133,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewSafPermissionInstructions.text = pkcSafPermissionMessageSpan

        // In the step text the header range 0 to 12 is enlarged, bold and red. The second range,
        // 24 to 39, is only bold and dark, with no size change.
        val safPermissionAndroidStep1of2 = getString(R.string.saf_permission_android_11_step_1_of_2)
        val safPermissionAndroid11Step1of2Span = SpannableString(safPermissionAndroidStep1of2)

        safPermissionAndroid11Step1of2Span.setSpan(
            RelativeSizeSpan(1.07f),
            0,
            12,
            0
        )

        safPermissionAndroid11Step1of2Span.setSpan(
            StyleSpan(BOLD),
            0,
            12,
            0
        )

        safPermissionAndroid11Step1of2Span.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            0,
            12,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        safPermissionAndroid11Step1of2Span.setSpan(
            StyleSpan(BOLD),
            24,
            39,
            0
        )

        safPermissionAndroid11Step1of2Span.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            24,
            39,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewStep1.text = safPermissionAndroid11Step1of2Span

        // Same pattern as step 1, but the second bold dark range is 20 to 25.
        val safPermissionAndroidStep2of2 = getString(R.string.saf_permission_android_11_step_2_of_2)
        val safPermissionAndroid11Step2of2Span = SpannableString(safPermissionAndroidStep2of2)

        safPermissionAndroid11Step2of2Span.setSpan(
            RelativeSizeSpan(1.07f),
            0,
            12,
            0
        )

        safPermissionAndroid11Step2of2Span.setSpan(
            StyleSpan(BOLD),
            0,
            12,
            0
        )

        safPermissionAndroid11Step2of2Span.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            0,
            12,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        safPermissionAndroid11Step2of2Span.setSpan(
            StyleSpan(BOLD),
            20,
            25,
            0
        )

        safPermissionAndroid11Step2of2Span.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            20,
            25,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewStep2.text = safPermissionAndroid11Step2of2Span

        binding.buttonOpenDrivePicker.setOnClickListener {
            promptSAFPermissions()
        }

        // The help and tutorial screens are opened through the view model's addFragment and not by
        // a fragment transaction here.
        binding.buttonHelp.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        binding.buttonVideoTutorial.setOnClickListener {
            mainViewModel.addFragment(PermissionVideoFragment())
        }

        return binding.root
    }

    private fun promptSAFPermissions() {
        logMessage(TAG, "Opening SAF picker after instructing user to grant permission")

        // Picks the first recent volume that is not primary, is removable, is mounted and is not
        // classed as an SD card. When no volume matches, usbDriveVolume is null.
        val storageManager = requireActivity().getSystemService(Context.STORAGE_SERVICE) as StorageManager
        // Mounted removable volume that is not an SD card, i.e. a USB drive
        val usbDriveVolume =
            storageManager.recentStorageVolumes.firstOrNull { storageVolume ->
                (!storageVolume.isPrimary) && storageVolume.isRemovable && Environment.MEDIA_MOUNTED == storageVolume.state
                        && !isRemovableVolumeAnSdCard(storageVolume)
            }

        // With a matching volume, its createOpenDocumentTreeIntent opens the picker at that
        // volume. Otherwise a plain ACTION_OPEN_DOCUMENT_TREE intent lets the picker choose its
        // own starting location.
        val intent: Intent =
            if (usbDriveVolume != null && Environment.MEDIA_MOUNTED == usbDriveVolume.state) {
                usbDriveVolume.createOpenDocumentTreeIntent()
            } else { Intent(Intent.ACTION_OPEN_DOCUMENT_TREE) }

        // Asks for read and write access. The persistable flag lets the grant be kept with
        // takePersistableUriPermission after a restart. The prefix flag extends the grant to every
        // URI under the chosen tree.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
        // Started from the activity, so the result for REQUEST_CODE_SAF_PERMISSION goes to the activity's
        // onActivityResult, not this fragment's.
        requireActivity().startActivityForResult(intent, REQUEST_CODE_SAF_PERMISSION)

        // Runs right after the picker is launched, not after a result arrives, so this message
        // stays the recorded outcome until something overwrites it.
        prefs.lastSafPermissionPromptResult = "User clicked the \"Proceed to granting permission\" button but didn't select a folder."
    }
}

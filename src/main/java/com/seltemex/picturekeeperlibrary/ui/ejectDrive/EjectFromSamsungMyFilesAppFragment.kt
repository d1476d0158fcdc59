/*
 * Shows how to eject the drive from the My Files app: a top paragraph and two numbered steps. Each
 * part is a string resource with hardcoded character ranges styled as spans. onCreateView also
 * sets up Back, Help, an alternate-method button and a button that launches My Files. The
 * alternate button's label depends on screen width, and its tap hands
 * EjectFromNotificationInstructionsFragment to the activity-shared MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.ejectDrive

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentEjectFromSamsungMyFilesAppBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.pxToDp

/**
 * Shows instructions for ejecting the drive from Samsung's My Files app
 */
class EjectFromSamsungMyFilesAppFragment : BaseFragment() {
    private var _binding: FragmentEjectFromSamsungMyFilesAppBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    /**
     * This is scoped to the host activity, so the navigation calls below act on the same
     * MainViewModel the other eject screens use.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEjectFromSamsungMyFilesAppBinding.inflate(inflater, container, false)

        val topInstructions = getString(R.string.eject_from_storage_settings_top_instructions)
        val wordToSpan = SpannableString(topInstructions)
        // The top range is characters 41 through 61, 21 characters in all, so this resource must
        // be at least 62 characters long.
        val wordStartIndex = 41
        val wordEndIndex = 62
        // At 1.07x, 14sp text in the range draws at 14.98sp.
        wordToSpan.setSpan(RelativeSizeSpan(1.07f), wordStartIndex, wordEndIndex, 0)
        wordToSpan.setSpan(StyleSpan(Typeface.BOLD), wordStartIndex, wordEndIndex, 0)
        wordToSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            wordStartIndex,
            wordEndIndex,
            0
        )
        binding.textViewTopInstructions.text = wordToSpan

        val ejectFromStorageSettingsInstructionsStep1 =
            getString(R.string.eject_from_samsung_my_files_app_instructions_step_1_of_2)
        val wordToSpanB = SpannableString(ejectFromStorageSettingsInstructionsStep1)
        val wordStartIndexB = 0
        // As on the notification screen, each step's opening characters 0 through 11 get the
        // enlarged, bold, coloured treatment.
        val wordEndIndexB = 12

        wordToSpanB.setSpan(RelativeSizeSpan(1.07f), wordStartIndexB, wordEndIndexB, 0)
        wordToSpanB.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexB, wordEndIndexB, 0)
        wordToSpanB.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")), wordStartIndexB, wordEndIndexB, 0
        )
        // This bold-only range spans characters 49 through 61, so step one's string must reach 62
        // characters.
        val wordStartIndexB2 = 49
        val wordEndIndexB2 = 62
        wordToSpanB.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexB2, wordEndIndexB2, 0)
        binding.textViewStep1.text = wordToSpanB

        val ejectFromStorageSettingsInstructionsStep2 =
            getString(R.string.eject_from_samsung_my_files_app_instructions_step_2_of_2)
        val wordToSpanC = SpannableString(ejectFromStorageSettingsInstructionsStep2)
        val wordStartIndexC = 0
        val wordEndIndexC = 12

        wordToSpanC.setSpan(RelativeSizeSpan(1.07f), wordStartIndexC, wordEndIndexC, 0)
        wordToSpanC.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexC, wordEndIndexC, 0)
        wordToSpanC.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")), wordStartIndexC, wordEndIndexC, 0
        )
        // Step two adds bold to characters 22 through 28 only.
        val wordStartIndexC2 = 22
        val wordEndIndexC2 = 29
        wordToSpanC.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexC2, wordEndIndexC2, 0)
        binding.textViewStep2.text = wordToSpanC

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonHelp.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        // widthPixels is read from the current display metrics, so the chosen label follows the
        // width at the time the view is created.
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val widthInDp = pxToDp(width, requireActivity())
        // Widths strictly below 360 dp get the shorter label, and exactly 360 or wider gets the
        // longer one.
        binding.buttonAnotherWayToEject.text = if (widthInDp < 360) {
            "Alternate method"
        } else {
            "Another way to eject"
        }
        // Each tap adds a fresh EjectFromNotificationInstructionsFragment, whose own Back button
        // calls removeCurrentFragment.
        binding.buttonAnotherWayToEject.setOnClickListener {
            mainViewModel.addFragment(EjectFromNotificationInstructionsFragment())
        }

        binding.buttonOpenSettingsApp.setOnClickListener {
            val packageName = "com.sec.android.app.myfiles"
            // getLaunchIntentForPackage returns null when the package has no launchable activity.
            // The safe call then skips addCategory and passes null to the check below.
            val intent =
                requireActivity().packageManager.getLaunchIntentForPackage(packageName)
                    ?.addCategory(Intent.CATEGORY_LAUNCHER)
            // My Files may be missing or disabled on this device
            if (intent != null) {
                // The launch runs from the host activity, so My Files opens as a new activity
                // above this screen.
                requireActivity().startActivity(intent)
            }
        }

        return binding.root
    }
}

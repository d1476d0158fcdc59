/*
 * Builds a screen of styled instructions for ejecting a drive through the system storage settings,
 * with buttons that navigate or open Settings. All navigation goes through the activity-scoped
 * MainViewModel, which queues events for the host activity instead of touching the fragment
 * manager here. Text styling uses fixed character offsets into string resources, so each span
 * range depends on the exact wording of its resource.
 */
package com.seltemex.picturekeeperlibrary.ui.ejectDrive

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentEjectFromStorageSettingsBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.pxToDp
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class EjectFromStorageSettingsFragment: BaseFragment() {

    /**
     * Shared with the host activity through activityViewModels, so events sent here reach the
     * activity's collector.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentEjectFromStorageSettingsBinding? = null
    /**
     * Non-null view of _binding; it throws NullPointerException if read before onCreateView
     * assigns it.
     */
    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEjectFromStorageSettingsBinding.inflate(inflater, container, false)

        val topInstructions = getString(R.string.eject_from_storage_settings_top_instructions)
        val topInstructionsText = SpannableString(topInstructions)
        // Offsets 41 to 62 are character indexes into the resource text, with the end exclusive;
        // setSpan throws IndexOutOfBoundsException if the string is shorter than 62 characters, so
        // reworded or translated text needs new offsets.
        topInstructionsText.setSpan(RelativeSizeSpan(1.07f), 41, 62, 0)  //size
        topInstructionsText.setSpan(StyleSpan(Typeface.BOLD), 41, 62, 0)
        topInstructionsText.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            41, 62, 0
        )
        binding.textViewTopInstructions.text = topInstructionsText

        val instructionsStep1 = getString(R.string.eject_from_storage_settings_instructions_step_1_of_2)
        val step1Text = SpannableString(instructionsStep1)
        step1Text.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)  //size
        step1Text.setSpan(StyleSpan(Typeface.BOLD), 0, 12, 0)
        step1Text.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            0, 12, 0
        )
        // The bold range moves with isAnyUbModule(): 18 to 25 when it is true, 25 to 33 otherwise;
        // both cases read the same resource, so its text must suit both ranges.
        val boldTextStart = if (isAnyUbModule()) 18 else 25
        val boldTextEnd = if (isAnyUbModule()) 25 else 33
        step1Text.setSpan(StyleSpan(Typeface.BOLD), boldTextStart, boldTextEnd, 0)
        binding.textViewStep1.text = step1Text


        val step2 = getString(R.string.eject_from_storage_settings_instructions_step_2_of_2)
        val step2ss = SpannableString(step2)

        // Step two gives characters 0 to 11 the same treatment as step one: larger, bold and red.
        val redStart = 0
        val redEnd = 12
        step2ss .setSpan(RelativeSizeSpan(1.07f), redStart, redEnd, 0)  //size
        step2ss.setSpan(StyleSpan(Typeface.BOLD), redStart, redEnd, 0)
        step2ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            redStart, redEnd, 0
        )

        // Two separate bold runs cover characters 22 to 28 and 33 to 37, so the string must be at
        // least 38 characters long.
        val boldStart1 = 22
        val boldEnd1 = 29
        val boldStart2 = 33
        val boldEnd2 = 38
        step2ss.setSpan(StyleSpan(Typeface.BOLD), boldStart1, boldEnd1, 0)
        step2ss.setSpan(StyleSpan(Typeface.BOLD), boldStart2, boldEnd2, 0)

        binding.textViewStep2.text = step2ss


        // Only asks the view model to pop this screen; the host activity does the removal when it
        // consumes the event.
        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonHelp.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        // A width of 359 dp gets the short label, while 360 dp or more gets the long one; both
        // labels are literals rather than resources.
        val screenWidthInDP = pxToDp(resources.displayMetrics.widthPixels, requireActivity())
        binding.buttonAnotherWayToEject.text = if (screenWidthInDP < 360) "Alternate method"
            else "Another way to eject"
        binding.buttonAnotherWayToEject.setOnClickListener {
            mainViewModel.addFragment(EjectFromNotificationInstructionsFragment())
        }

        // Opens the system internal storage settings screen in a new task. Any failure, such as no
        // activity handling the action, is only logged, and the tap then does nothing visible.
        binding.buttonOpenSettingsApp.setOnClickListener {
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_INTERNAL_STORAGE_SETTINGS
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }catch (e: Throwable) { logMessage(TAG, "Unable to open Settings app to Storage screen.")}
        }


        return binding.root
    }



}

/*
 * Shows three steps for ejecting the drive from the notification. Each step comes from its own
 * string resource, with fixed character ranges styled as spans. Every step enlarges, bolds and
 * colours its opening range 0 until 12, and steps two and three add plain-bold ranges further in.
 * All of this happens in onCreateView, which then wires Back and Help to the MainViewModel shared
 * with the host activity.
 */
package com.seltemex.picturekeeperlibrary.ui.ejectDrive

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
import com.seltemex.picturekeeperlibrary.databinding.FragmentEjectFromNotificationInstructionsBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment

class EjectFromNotificationInstructionsFragment : BaseFragment() {
    private var _binding: FragmentEjectFromNotificationInstructionsBinding? = null
    /**
     * Reading binding while _binding is null throws NullPointerException, so it is usable only
     * after onCreateView assigns it.
     */
    private val binding get() = _binding!!
    /**
     * activityViewModels returns the instance scoped to the host activity, so this fragment shares
     * one MainViewModel with other fragments in that activity.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        _binding =
            FragmentEjectFromNotificationInstructionsBinding.inflate(inflater, container, false)
        val ejectFromNotificationInstructionsStep1Of3 =
            getString(R.string.eject_from_notification_instructions_step_1_of_3)
        val wordToSpan = SpannableString(ejectFromNotificationInstructionsStep1Of3)
        val wordStartIndex = 0
        // The end is exclusive, so the styled prefix is characters 0 through 11. Each step string
        // must therefore be at least 12 characters long.
        val wordEndIndex = 12

        // Scaling by 1.07 turns 15sp text into 16.05sp for the prefix only.
        wordToSpan.setSpan(RelativeSizeSpan(1.07f), wordStartIndex, wordEndIndex, 0)
        wordToSpan.setSpan(StyleSpan(Typeface.BOLD), wordStartIndex, wordEndIndex, 0)
        wordToSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")), wordStartIndex, wordEndIndex, 0
        )

        binding.textViewStep1.text = wordToSpan

        val ejectFromNotificationInstructionsStep2Of3 =
            getString(R.string.eject_from_notification_instructions_step_2_of_3)
        val wordToSpanB = SpannableString(ejectFromNotificationInstructionsStep2Of3)
        val wordStartIndexB = 0
        val wordEndIndexB = 12

        wordToSpanB.setSpan(RelativeSizeSpan(1.07f), wordStartIndexB, wordEndIndexB, 0)
        wordToSpanB.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexB, wordEndIndexB, 0)
        wordToSpanB.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")), wordStartIndexB, wordEndIndexB, 0
        )
        // This range is bold only, with no size or colour change, covering characters 47 through
        // 63. Step two's string must reach at least 64 characters.
        val wordStartIndexB2 = 47
        val wordEndIndexB2 = 64
        wordToSpanB.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexB2, wordEndIndexB2, 0)
        binding.textViewStep2.text = wordToSpanB

        val ejectFromNotificationInstructionsStep3Of3 =
            getString(R.string.eject_from_notification_instructions_step_3_of_3)
        val wordToSpanC = SpannableString(ejectFromNotificationInstructionsStep3Of3)
        val wordStartIndexC = 0
        val wordEndIndexC = 12

        wordToSpanC.setSpan(RelativeSizeSpan(1.07f), wordStartIndexC, wordEndIndexC, 0)
        wordToSpanC.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexC, wordEndIndexC, 0)
        wordToSpanC.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")), wordStartIndexC, wordEndIndexC, 0
        )
        // Two separate bold ranges, 18 until 25 and 29 until 34, leave characters 25 through 28 at
        // normal weight.
        val wordStartIndexC2 = 18
        val wordEndIndexC2 = 25
        wordToSpanC.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexC2, wordEndIndexC2, 0)
        val wordStartIndexC3 = 29
        val wordEndIndexC3 = 34
        wordToSpanC.setSpan(StyleSpan(Typeface.BOLD), wordStartIndexC3, wordEndIndexC3, 0)
        binding.textViewStep3.text = wordToSpanC

        // Back asks the shared view model to remove the current fragment instead of using the
        // fragment manager directly.
        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonHelp.setOnClickListener {
            // A new HelpFragment is built on every tap, so repeated taps pass separate instances
            // to addFragment.
            mainViewModel.addFragment(HelpFragment())
        }

        return binding.root
    }
}

/*
 * Builds the home screen and picks its labels from backup state held in prefs: the start-backup
 * button text and a subtitle with two bold, enlarged, tinted character ranges. A click on that
 * button is handed to the hosting MainActivity. The options button and the eject banner act
 * through the activity-scoped MainViewModel. The eject banner and its shadow are hidden on
 * ChromeOS. The tooltip runs from a posted runnable, so it waits until the anchor button has been
 * attached.
 */
package com.seltemex.picturekeeperlibrary.ui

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
import com.seltemex.picturekeeperlibrary.databinding.FragmentHomeBinding
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.fetchEjectionInstructionsFragmentToShow
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip

class HomeFragment : BaseFragment() {

    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentHomeBinding? = null
    override var isBottomNavigationViewVisible = true

    /**
     * Throws if read before onCreateView assigns _binding, so every use, including posted
     * runnables, must come after the inflate.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        // The tooltip is requested before the rest of the view is set up, but it is posted to the
        // button's queue, so it still runs afterwards.
        if (prefs.showStartBackupTooltip) {
            showTooltip()
        }

        binding.textViewTitle.text = String.format(
            getString(R.string.home_page_title), shortDriveName
        )

        // True when no backup has been recorded (timestamp 0), when clone backups are on, or when
        // test mode forces clones; otherwise the screen offers to resume.
        val showStartBackupLabels =
            prefs.lastBackupTimestamp == 0L || prefs.isCloneBackupEnabled || (appIsInTestMode && prefs.alwaysCloneBackups)

        binding.buttonStartBackup.text =
            if (showStartBackupLabels) "Start Backup" else "Resume Backup"

        // These are character offsets into the chosen subtitle resource, so they must be kept in
        // step with that text. For example, a start subtitle highlights 4 until 16 and 62 until
        // 81, while a resume subtitle highlights 4 until 17 and 60 until 79. The end offset is
        // exclusive, and setSpan throws if an offset runs past the string.
        val firstHighlightBeginIndex = if (showStartBackupLabels) 4 else 4
        val firstHighlightEndIndex = if (showStartBackupLabels) 16 else 17
        val secondHighlightBeginIndex = if (showStartBackupLabels) 62 else 60
        val secondHighlightEndIndex = if (showStartBackupLabels) 81 else 79

        val resId = if (showStartBackupLabels) {
            R.string.home_subtitle_for_start_backup
        } else {
            R.string.home_subtitle_for_resume_backup
        }

        val subtitle = SpannableString(getString(resId))

        // The same three spans go on each range; flag 0 adds no extra span behaviour.
        subtitle.setSpan(
            RelativeSizeSpan(1.07f), firstHighlightBeginIndex, firstHighlightEndIndex, 0
        ) // set size
        subtitle.setSpan(
            StyleSpan(Typeface.BOLD), firstHighlightBeginIndex, firstHighlightEndIndex, 0
        ) // make bold
        subtitle.setSpan(
            ForegroundColorSpan(Color.parseColor("#B8000000")),
            firstHighlightBeginIndex,
            firstHighlightEndIndex,
            0
        )

        subtitle.setSpan(
            RelativeSizeSpan(1.07f),
            secondHighlightBeginIndex,
            secondHighlightEndIndex,
            0
        ) // set size
        subtitle.setSpan(
            StyleSpan(Typeface.BOLD),
            secondHighlightBeginIndex,
            secondHighlightEndIndex,
            0
        ) // make bold
        subtitle.setSpan(
            ForegroundColorSpan(Color.parseColor("#B8000000")),
            secondHighlightBeginIndex,
            secondHighlightEndIndex,
            0
        )

        binding.textViewSubtitle.text = subtitle

        binding.buttonStartBackup.setOnClickListener {
            // The log records whichever label was chosen above.
            logMessage(TAG, "\"${binding.buttonStartBackup.text}\" button was pressed")
            (requireActivity() as MainActivity).startBackupButtonPressed()
        }

        binding.buttonShowBackupOptions.setOnClickListener {
            mainViewModel.changeBackupOptions(false)
        }

        // Both views are hidden together so no shadow is left without its banner.
        binding.constraintLayoutEjectBanner.visibility = if (isChromeOS()) View.GONE else View.VISIBLE
        binding.dropShadowTop.visibility = if (isChromeOS()) View.GONE else View.VISIBLE

        binding.constraintLayoutEjectBanner.setOnClickListener {
            // The instructions screen is not put on the back stack.
            mainViewModel.addFragment(
                fetchEjectionInstructionsFragmentToShow(requireActivity()),
                addToBackStack = false,
            )
        }

        return binding.root
    }

    private fun showTooltip() {
        binding.buttonStartBackup.post {
            // Checked again inside the runnable, since the fragment may have been detached, or the
            // device may be ChromeOS, by the time the runnable runs.
            if (activity != null && !isChromeOS()) {
                val tooltip = Tooltip.Builder(requireActivity())
                    .anchor(binding.buttonStartBackup)
                    .text(getString(R.string.tooltip_start_backup))
                    .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                    .styleId(R.style.TooltipStyle) // Use the custom style
                    .showDuration(7_000L)
                    .create()

                tooltip.show(binding.buttonStartBackup, Tooltip.Gravity.TOP, true)            }
        }
    }

}

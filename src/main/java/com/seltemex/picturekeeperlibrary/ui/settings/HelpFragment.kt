/*
 * Shows the help screen, where each card or button leads somewhere else. Support and settings
 * screens are pushed through the activity-scoped MainViewModel, help articles open through
 * openWebPage, and the user manual opens as an ACTION_VIEW intent whose URL depends on the device
 * mode. During onCreateView the fragment checks the activity's fragment manager once. If a
 * SettingsFragment is present, it turns on the bottom navigation, hides the Settings button and
 * shows Advanced Options.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentHelpBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.isInUb4in1Mode
import com.seltemex.picturekeeperlibrary.utils.isInUbSsdMode
import com.seltemex.picturekeeperlibrary.utils.isPkProSsd
import com.seltemex.picturekeeperlibrary.utils.openWebPage

class HelpFragment() : BaseFragment() {

    override var isBottomNavigationViewVisible = false

    private var _binding: FragmentHelpBinding? = null
    /**
     * Non-null accessor for _binding, which is set in onCreateView; any use before that throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Shared with the hosting activity, so every navigation call below acts on the same
     * MainViewModel that the activity and its other fragments use.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        _binding = FragmentHelpBinding.inflate(inflater, container, false)

        // Opened from the settings screen: show the bottom navigation and advanced options instead
        val fragments = requireActivity().supportFragmentManager.fragments
        // Any fragment in the activity's manager counts, e.g. a SettingsFragment added earlier, so
        // help reached from settings never offers a second Settings button.
        if(fragments.any { it is SettingsFragment }) {
            isBottomNavigationViewVisible = true
            binding.buttonSettings.visibility = View.GONE
            binding.buttonAdvancedOptions.visibility = View.VISIBLE
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonSettings.setOnClickListener {
            mainViewModel.addFragment(SettingsFragment(), false)
        }

        binding.cardViewCallSupport.setOnClickListener {
            // Both support cards open the same fragment; the flag is true for the call card and
            // false for the email card.
            mainViewModel.addFragment(
                ContactSupportFragment.newInstance(
                    true
                ))
        }

        binding.cardViewEmailSupport.setOnClickListener {
            mainViewModel.addFragment(
                ContactSupportFragment.newInstance(
                    false
                ))

        }

        binding.cardViewHelpArticles.setOnClickListener {
            requireActivity().openWebPage(getString(R.string.url_help_articles))
        }

        binding.cardViewUserManual.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)

            // The first true check wins, so a PK Pro SSD device gets its own guide even if a UB
            // mode also reports true; the general user guide is the fallback when no check
            // matches.
            val resId = when {
                isPkProSsd() -> R.string.url_pk_chromebook_user_guide
                isInUb4in1Mode() -> R.string.url_ub_4in1_user_guide
                isInUbSsdMode() ->  R.string.url_ub_ssd_user_guide
                else -> R.string.url_pkc_user_guide
            }

            intent.data = Uri.parse(requireActivity().getString(resId))
            startActivity(intent)
        }

        binding.buttonAdvancedOptions.setOnClickListener {
            mainViewModel.addFragment(
                AdvancedOptionsFragment())
        }

        return binding.root
    }

    companion object {
        /**
         * Help with the bottom navigation as the caller wants it (KeepSafe's customer center hides
         * it); the value is held in the fragment's field, not in its arguments.
         */
        fun newInstance(visibility: BottomNavigationViewVisibility): HelpFragment =
            HelpFragment().apply { bottomNavigationViewVisibility = visibility }
    }
}

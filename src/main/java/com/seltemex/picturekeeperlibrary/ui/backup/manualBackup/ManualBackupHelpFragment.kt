/*
 * A help dialog screen that offers four actions and closes itself when the user taps outside its
 * content panel. onCreateView inflates the binding, wires each action to the activity-scoped
 * MainViewModel, and installs a touch listener on the root view. That listener stores the panel's
 * bounds on ACTION_DOWN and tests the ACTION_UP point against them, so a press must arrive before
 * its release.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupHelpBinding
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.ContactSupportFragment
import com.seltemex.picturekeeperlibrary.utils.dialSupportNumber
import com.seltemex.picturekeeperlibrary.utils.openWebPage

class ManualBackupHelpFragment : BaseFragment() {

    private var _binding: FragmentManualBackupHelpBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Reassigned on every ACTION_DOWN; an ACTION_UP without a prior ACTION_DOWN would throw
     * UninitializedPropertyAccessException here.
     */
    private lateinit var dialogContentRect: Rect
    private var rootFragmentRef : View? = null
    private var linearLayoutMainContentManualBackupHelpFragmentRef : View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManualBackupHelpBinding.inflate(inflater, container, false)
        binding.apply {
            buttonNeedHelp.setOnClickListener {
                mainViewModel.removeCurrentFragment()
            }

            linearLayoutCallSupport.setOnClickListener {
                (requireActivity() as BaseActivity).dialSupportNumber()
                // The support number is dialed first, and then this dialog is removed.
                mainViewModel.removeCurrentFragment()
            }
            linearLayoutEmailSupport.setOnClickListener {
                // Swaps this dialog for the contact form rather than placing the form on top of
                // it.
                mainViewModel.replaceCurrentFragment(ContactSupportFragment())
            }
            linearLayoutQuestions.setOnClickListener {
                requireActivity().openWebPage(getString(R.string.url_help_articles))
            }
        }
        rootFragmentRef = binding.rootManualBackupHelpFragment
        linearLayoutMainContentManualBackupHelpFragmentRef = binding.linearLayoutMainContentManualBackupHelpFragment

        setDismissWhenClickOutsideListener()
        return binding.root
    }

    private fun setDismissWhenClickOutsideListener(){
        binding.rootManualBackupHelpFragment.setOnTouchListener { v, event ->
            if (v != null) {
                val action = event.action
                when(action){
                    MotionEvent.ACTION_DOWN -> {
                        // The bounds are captured at press time from the panel's left, top, right
                        // and bottom, which are measured in its parent's coordinates.
                        dialogContentRect = Rect(
                            binding.linearLayoutMainContentManualBackupHelpFragment.left, binding.linearLayoutMainContentManualBackupHelpFragment.top,
                            binding.linearLayoutMainContentManualBackupHelpFragment.right, binding.linearLayoutMainContentManualBackupHelpFragment.bottom)

                        // Consuming ACTION_DOWN is what makes the same view receive the matching
                        // ACTION_UP.
                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_UP ->{
                        val fragmentLeftRelativeToScreen = v.left
                        val fragmentTopRelativeToScreen = v.top
                        // Example: with v.left = 0 and event.x = 50.7, x becomes 50; against
                        // bounds (100, 200, 500, 600) the point (50, 300) is outside, so the
                        // dialog is removed.
                        val touchXRelativeToScreen = event.x.toInt()+fragmentLeftRelativeToScreen
                        val touchYRelativeToScreen = event.y.toInt()+fragmentTopRelativeToScreen

                        if(dialogContentRect.contains(touchXRelativeToScreen,touchYRelativeToScreen)){
                            // Returning false leaves the release unconsumed.
                            return@setOnTouchListener false //if clicked inside dialog's content do nothing
                        }else{
                            mainViewModel.removeCurrentFragment() //dismiss this fragment if clicked outside the dialog's content
                            return@setOnTouchListener true
                        }
                    }
                }
            }
            // Other actions, such as ACTION_MOVE and ACTION_CANCEL, are consumed with no effect.
            return@setOnTouchListener true
        }
    }
}

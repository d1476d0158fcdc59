/*
 * Lets the user pick between the UB SSD and UB 4-in-1 products, keeping the choice pending in
 * userSelectedProduct until it is confirmed. onCreateView restores the stored preference through
 * the same two select methods that the cards call, so the first screen looks the same as after a
 * tap. Confirming writes the preference and the manual-backup flag. It then either continues
 * onboarding under IntroActivity or sends MainActivity to its first tab, recreates it and resets
 * drive state.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentProductSelectionBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs.UserSelectedProduct

class ProductSelectionFragment : BaseFragment() {

    private var _binding: FragmentProductSelectionBinding? = null
    private val binding get() = _binding!!

    /**
     * Pending choice: onCreateView assigns it before any listener can run, and only the confirm
     * button copies it back to prefs.
     */
    private lateinit var userSelectedProduct: UserSelectedProduct

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentProductSelectionBinding.inflate(inflater, container, false)

        userSelectedProduct = prefs.userSelectedProduct
        // NONE_SELECTED keeps Confirm hidden until a card is tapped, because both select methods
        // make it visible; any other stored value leaves the layout's defaults untouched.
        when (userSelectedProduct) {
            UserSelectedProduct.UB_SSD -> ubSsdProductWasSelected()
            UserSelectedProduct.UB_4_IN_1 -> ub4In1ProductWasSelected()
            UserSelectedProduct.NONE_SELECTED -> binding.buttonConfirmSelection.visibility = View.GONE
            else -> {}
        }

        binding.constraintLayoutUbSelection.setOnClickListener {
            ubSsdProductWasSelected()
        }

        binding.constraintLayout4In1Selection.setOnClickListener {
            ub4In1ProductWasSelected()
        }

        binding.linearLayoutShopProducts.setOnClickListener {
            requireActivity().openWebPage("https://store.example/collections/frontpage")
        }

        binding.buttonConfirmSelection.setOnClickListener {
            // The pref changes only here, so leaving with Back after tapping a card keeps the
            // previously stored product.
            prefs.userSelectedProduct = userSelectedProduct
            logMessage(TAG, "User selected product: ${userSelectedProduct.name}")
            // Only UB_SSD turns manual backups on, and UB_4_IN_1 turns them off. The pref and
            // App.isManualBackup are both set, so the running process matches the stored value.
            prefs.performBackupsManually = userSelectedProduct == UserSelectedProduct.UB_SSD
            App.isManualBackup = userSelectedProduct == UserSelectedProduct.UB_SSD

            if (activity is IntroActivity) {
                (activity as IntroActivity).navigateToMainActivity()
            } else {
                // Outside onboarding the host is taken to be MainActivity; the cast throws
                // ClassCastException for any other activity.
                val mainActivity = requireActivity() as MainActivity
                mainActivity.setBottomNavigationViewIndex(0)
                // recreate() destroys and rebuilds the activity's UI; the drive reset below is
                // still given this same activity instance.
                mainActivity.recreate()
                PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity, false)
            }
        }

        // During onboarding Back is hidden, so the removeCurrentFragment listener below cannot be
        // reached there.
        if (activity is IntroActivity) {
            binding.buttonBack.visibility = View.GONE
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        return binding.root
    }

    /**
     * Marks UB SSD as pending and redraws both cards. It unchecks the 4-in-1 radio itself, so
     * exactly one radio is checked after either select method. jumpDrawablesToCurrentState shows
     * the new check state without its transition animation, so the restore in onCreateView does
     * not animate either.
     */
    private fun ubSsdProductWasSelected() {
        userSelectedProduct = UserSelectedProduct.UB_SSD

        binding.buttonConfirmSelection.visibility = View.VISIBLE

        binding.radioButton4In1.isChecked = false
        binding.radioButton4In1.jumpDrawablesToCurrentState()

        binding.radioButtonUb.isChecked = true
        binding.radioButtonUb.jumpDrawablesToCurrentState()

        binding.constraintLayout4In1Selection.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selection_unselected_border)

        binding.constraintLayoutUbSelection.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selection_selected_border)
    }

    /**
     * Mirror of ubSsdProductWasSelected with the two cards and radios swapped; any change to one
     * method needs the same change here.
     */
    private fun ub4In1ProductWasSelected() {
        userSelectedProduct = UserSelectedProduct.UB_4_IN_1

        binding.buttonConfirmSelection.visibility = View.VISIBLE

        binding.radioButtonUb.isChecked = false
        binding.radioButtonUb.jumpDrawablesToCurrentState()

        binding.radioButton4In1.isChecked = true
        binding.radioButton4In1.jumpDrawablesToCurrentState()

        binding.constraintLayoutUbSelection.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selection_unselected_border)

        binding.constraintLayout4In1Selection.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selection_selected_border)
    }
}

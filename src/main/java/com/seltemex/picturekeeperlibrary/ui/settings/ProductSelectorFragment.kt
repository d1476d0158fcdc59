/*
 * Lets the user pick which of three backup drive models they own and saves that choice when they
 * confirm it. onCreateView reads the stored product, restores its highlight through one of the
 * three selection methods, wires the click listeners, fills in the labels and images for the PK or
 * UB module, and in UB modules reorders the three cards. The selection methods and the confirm
 * button share the userSelectedProduct field, which holds the pending choice until confirm writes
 * it to prefs. Every binding access needs onCreateView to have inflated _binding first.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentProductSelectorBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.setSubstringAsClickableLink
import com.seltemex.picturekeeperlibrary.utils.deviceDefaultsToSsdDirectBackupMode
import com.seltemex.picturekeeperlibrary.utils.deviceIsPhone
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.isAnyPkModule
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortAppName
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

/**
 * Used both in onboarding (IntroActivity) and inside MainActivity, and the confirm and back
 * handlers branch on which one hosts it.
 */
class ProductSelectorFragment : BaseFragment() {

    /**
     * Describes one selectable drive: its display label, an image name and the Prefs value saved
     * when it is confirmed.
     */
    private data class Product(
        val label: String,
        val imageName: String,
        val userSelectedProduct: Prefs.UserSelectedProduct
    )

    /**
     * Built once when the fragment is constructed; on phones each label breaks onto two lines so
     * it fits the narrower card, e.g. "Picture Keeper\nMAX".
     */
    private val productList = if (isAnyPkModule()) {
        listOf(
            Product(
                label = if (deviceIsPhone) "Picture Keeper\nConnect" else "Picture Keeper Connect",
                imageName = "pkc_4in1",
                userSelectedProduct = Prefs.UserSelectedProduct.CLASSIC
            ),
            Product(
                label = if (deviceIsPhone) "Picture Keeper\nMAX" else "Picture Keeper MAX",
                imageName = "pk_max",
                userSelectedProduct = Prefs.UserSelectedProduct.MAX
            ),
            Product(
                label = if (deviceIsPhone) "Picture Keeper\nPro SSD" else "Picture Keeper Pro SSD",
                imageName = "pk_pro_ssd",
                userSelectedProduct = Prefs.UserSelectedProduct.SSD
            )
        )
    } else {
        // The UB list keeps the same CLASSIC, MAX, SSD order, so the index fields below still
        // match even though the UB layout shows MAX first on screen.
        listOf(
            Product(
                label = if (deviceIsPhone) "Ultimate Backup\n4-in-1" else "Ultimate Backup 4-in-1",
                imageName = "ub_4in1",
                userSelectedProduct = Prefs.UserSelectedProduct.CLASSIC
            ),
            Product(
                label = if (deviceIsPhone) "Ultimate Backup\nMAX" else "Ultimate Backup MAX",
                imageName = "ub_max",
                userSelectedProduct = Prefs.UserSelectedProduct.MAX
            ),
            Product(
                label = if (deviceIsPhone) "Ultimate Backup\nSSD" else "Ultimate Backup SSD",
                imageName = "ub_ssd",
                userSelectedProduct = Prefs.UserSelectedProduct.SSD
            )
        )
    }

    private var _binding : FragmentProductSelectorBinding? = null

    /**
     * Throws if read while _binding is null, so it can only be used once onCreateView has inflated
     * the layout.
     */
    private val binding get() = _binding!!

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    /**
     * Scoped to the host activity, so removeCurrentFragment acts on the activity's shared fragment
     * stack.
     */
    private val mainViewModel : MainViewModel by activityViewModels()

    /**
     * The choice shown on screen; it is written back to prefs only when the confirm button is
     * pressed.
     */
    private lateinit var userSelectedProduct : Prefs.UserSelectedProduct

    /**
     * Positions in productList, which the label assignments in onCreateView rely on.
     */
    val classicProductIndex = 0
    val maxProductIndex = 1
    val ssdProductIndex = 2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProductSelectorBinding.inflate(inflater, container, false)

        userSelectedProduct = prefs.userSelectedProduct

        // The UB-specific values share the CLASSIC and SSD highlight, and those selection methods
        // replace the field with the generic value, e.g. a stored UB_SSD becomes SSD and is saved
        // as SSD on confirm.
        when (userSelectedProduct) {
            Prefs.UserSelectedProduct.NONE_SELECTED -> {
                // With nothing chosen yet, confirm stays hidden until a card is tapped, because
                // every selection method makes the button visible.
                binding.buttonConfirmSelection.visibility = View.GONE
                // do nothing yet
            }
            Prefs.UserSelectedProduct.CLASSIC, Prefs.UserSelectedProduct.UB_4_IN_1 -> {
                classicProductWasSelected()
            }
            Prefs.UserSelectedProduct.MAX -> {
                maxProductWasSelected()
            }
            Prefs.UserSelectedProduct.SSD, Prefs.UserSelectedProduct.UB_SSD -> {
                ssdProductWasSelected()
            }
        }

        // Tapping anywhere on a card selects it, not just its radio button.
        binding.constraintLayoutClassicSelection.setOnClickListener {
            classicProductWasSelected()
        }

        binding.constraintLayoutMaxSelection.setOnClickListener {
            maxProductWasSelected()
        }

        binding.constraintLayoutSsdSelection.setOnClickListener {
            ssdProductWasSelected()
        }

        binding.buttonConfirmSelection.setOnClickListener {
            // The only place the choice is persisted; leaving by Back discards a changed
            // selection.
            prefs.userSelectedProduct = userSelectedProduct
            prefs.isUserLoggedIn = true
            RevenueCatRepository.configureRevenueCat()

            logMessage("User selected product: " + userSelectedProduct.name)

            // Manual backup is on only for SSD on devices that don't default to direct SSD backup,
            // e.g. SSD with deviceDefaultsToSsdDirectBackupMode false gives true, while MAX always
            // gives false.
            App.isManualBackup = (!deviceDefaultsToSsdDirectBackupMode && userSelectedProduct == Prefs.UserSelectedProduct.SSD)
            prefs.performBackupsManually = App.isManualBackup

            // During onboarding, control passes to the main activity; otherwise the main screen
            // returns to tab 0, is recreated so it reflects the new product, and the Drive state
            // is reset.
            if (activity is IntroActivity) {
                (activity as IntroActivity).navigateToMainActivity()
            } else {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                (requireActivity() as MainActivity).recreate()

                // reset the Drive state if a major change was made
                PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity, false)
            }
        }

        // In onboarding there is no Back; elsewhere Back pops this fragment through the shared
        // view model.
        if (activity is IntroActivity) {
            binding.buttonBack.visibility = View.GONE
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        val shopNowText = "Colors and styles may vary. Don't have a $shortAppName drive? Shop our products."

        binding.textViewShopNow.text = shopNowText

        // Only the trailing phrase is clickable, so it must match the end of shopNowText exactly.
        binding.textViewShopNow.setSubstringAsClickableLink("Shop our products.", underline = true) {
            requireActivity().openWebPage(getString(R.string.url_shop_now))
        }

        val selectText = "Please select your $shortDriveName drive from the options below:"

        binding.textViewTopInstructions.text = selectText
        // Labels are read by index, so productList order decides which name goes on which card.
        binding.textViewClassicSelectionDriveName.text = productList[classicProductIndex].label
        binding.textViewMaxSelectionDriveName.text = productList[maxProductIndex].label
        binding.textViewSsdSelectionDriveName.text = productList[ssdProductIndex].label

        // Images are chosen straight from drawables by module, the same PK/UB test used to build
        // productList.
        binding.imageViewClassicSelection.setImageResource(
            if (isAnyPkModule()) R.drawable.product_pkc_4in1 else R.drawable.product_ub_4in1
        )
        binding.imageViewMaxSelection.setImageResource(
            if (isAnyPkModule()) R.drawable.product_pk_max else R.drawable.product_ub_max
        )
        binding.imageViewSsdSelection.setImageResource(
            if (isAnyPkModule()) R.drawable.product_pk_pro_ssd else R.drawable.product_ub_ssd
        )

        // In UB modules, MAX is shown first under the instructions,
        // followed by the 4-in-1 and then the SSD, each 17dp apart.
        val layout = binding.constraintLayoutClassicSelection.parent as ConstraintLayout
        // Cloning copies the constraints from the inflated XML, so only the links changed below
        // differ from the layout file.
        val set = ConstraintSet()
        set.clone(layout)

        if (isAnyUbModule()) {
            // Break the previous connections.
            set.clear(R.id.textView_top_instructions, ConstraintSet.BOTTOM)
            // Each card's top is cleared before reconnecting so no old anchor remains that would
            // conflict with the new chain.
            set.clear(R.id.constraintLayout_classic_selection, ConstraintSet.TOP)
            set.clear(R.id.constraintLayout_max_selection, ConstraintSet.TOP)
            set.clear(R.id.constraintLayout_ssd_selection, ConstraintSet.TOP)
            // Chain: instructions, MAX, 4-in-1, SSD.
            set.connect(
                R.id.textView_top_instructions,
                ConstraintSet.BOTTOM,
                R.id.constraintLayout_max_selection,
                ConstraintSet.TOP
            )
            // MAX sits directly under the instructions with no margin.
            set.connect(
                R.id.constraintLayout_max_selection,
                ConstraintSet.TOP,
                R.id.textView_top_instructions,
                ConstraintSet.BOTTOM
            )
            // dpToPx turns the 17dp gap into pixels, since ConstraintSet margins are in pixels.
            set.connect(
                R.id.constraintLayout_classic_selection,
                ConstraintSet.TOP,
                R.id.constraintLayout_max_selection,
                ConstraintSet.BOTTOM,
                dpToPx(17f)
            )
            set.connect(
                R.id.constraintLayout_ssd_selection,
                ConstraintSet.TOP,
                R.id.constraintLayout_classic_selection,
                ConstraintSet.BOTTOM,
                dpToPx(17f)
            )
            // Applied only for UB modules, so PK modules keep the order from the XML layout.
            set.applyTo(layout)
        }

        return binding.root
    }

    /**
     * All three selection methods follow one pattern: store the pending product, show confirm,
     * check one radio and clear the other two, and give only the chosen card the selected border.
     */
    private fun classicProductWasSelected() {
        userSelectedProduct = Prefs.UserSelectedProduct.CLASSIC
        binding.buttonConfirmSelection.visibility = View.VISIBLE
        binding.radioButtonClassicSelection.isChecked = true
        // Skips the check animation, so a selection restored in onCreateView shows at once rather
        // than animating in.
        binding.radioButtonClassicSelection.jumpDrawablesToCurrentState()
        binding.radioButtonMaxSelection.isChecked = false
        binding.radioButtonMaxSelection.jumpDrawablesToCurrentState()
        binding.radioButtonSsdSelection.isChecked = false
        binding.radioButtonSsdSelection.jumpDrawablesToCurrentState()
        // requireActivity throws if the fragment is detached, so these methods are meant to run
        // only while the view is shown.
        binding.constraintLayoutClassicSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_selected_border)
        binding.constraintLayoutMaxSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
        binding.constraintLayoutSsdSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
    }

    /**
     * Same pattern as classicProductWasSelected, with MAX checked and bordered.
     */
    private fun maxProductWasSelected() {
        userSelectedProduct = Prefs.UserSelectedProduct.MAX
        binding.buttonConfirmSelection.visibility = View.VISIBLE
        binding.radioButtonClassicSelection.isChecked = false
        binding.radioButtonClassicSelection.jumpDrawablesToCurrentState()
        binding.radioButtonMaxSelection.isChecked = true
        binding.radioButtonMaxSelection.jumpDrawablesToCurrentState()
        binding.radioButtonSsdSelection.isChecked = false
        binding.radioButtonSsdSelection.jumpDrawablesToCurrentState()
        binding.constraintLayoutClassicSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
        binding.constraintLayoutMaxSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_selected_border)
        binding.constraintLayoutSsdSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
    }

    /**
     * Same pattern, with SSD checked and bordered; it also runs for a stored UB_SSD and turns it
     * into SSD.
     */
    private fun ssdProductWasSelected() {
        userSelectedProduct = Prefs.UserSelectedProduct.SSD
        binding.buttonConfirmSelection.visibility = View.VISIBLE
        binding.radioButtonClassicSelection.isChecked = false
        binding.radioButtonClassicSelection.jumpDrawablesToCurrentState()
        binding.radioButtonMaxSelection.isChecked = false
        binding.radioButtonMaxSelection.jumpDrawablesToCurrentState()
        binding.radioButtonSsdSelection.isChecked = true
        binding.radioButtonSsdSelection.jumpDrawablesToCurrentState()
        binding.constraintLayoutClassicSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
        binding.constraintLayoutMaxSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
        binding.constraintLayoutSsdSelection.background = ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_selected_border)
    }
}

/*
 * Shows the KeepSafe subscription screen and runs its account actions: viewing the current plan,
 * managing beneficiaries, requesting a drive replacement, redeeming a promo code, restoring
 * purchases and contacting support. onCreateView reads the subscription status once to set the
 * title and the subscriber-only rows, wires the click handlers, and keeps the plan card in step
 * with RevenueCatRepository.customerInfo. A redeemed promo code is checked against
 * KEEPSAFE_PROMOS, then applied, and for non-subscribers the screen is swapped for the paywall.
 * Restoring purchases turns off mocked status first and, on success, writes KeepSafe flags to
 * prefs. All view access goes through binding, which exists only between onCreateView and
 * onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentKeepsafeCustomerCenterBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.beneficiary.KeepSafeManageBeneficiaryFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ContactSupportFragment
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.KEEPSAFE_PROMOS
import com.seltemex.picturekeeperlibrary.utils.KeepSafePromo
import com.seltemex.picturekeeperlibrary.utils.applyPromoCodeForKeepSafe
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.showSimpleAlertDialog
import com.seltemex.picturekeeperlibrary.utils.showKeyboard
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class KeepsafeCustomerCenterFragment : BaseFragment() {

    private var _binding: FragmentKeepsafeCustomerCenterBinding? = null
    /**
     * Throws if read after onDestroyView has cleared _binding, so callbacks that can fire late
     * must not touch it.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Set only through newInstance and handed to the paywall when a promo swaps this screen out;
     * it is not saved in arguments, so a fragment re-created by the system starts again with
     * VISIBLE.
     */
    private var subscriberFragmentBottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    companion object {
        fun newInstance(paywallBottomNavigationViewVisibility: BottomNavigationViewVisibility
                        = BottomNavigationViewVisibility.VISIBLE
        ): KeepsafeCustomerCenterFragment {
            val fragment = KeepsafeCustomerCenterFragment()
            fragment.subscriberFragmentBottomNavigationViewVisibility = paywallBottomNavigationViewVisibility
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentKeepsafeCustomerCenterBinding.inflate(inflater, container, false)

        // The title and subscriber-only rows are decided here just once, using status that
        // includes mocking; later customerInfo changes refresh only the plan card.
        val subscribed = RevenueCatRepository.fetchSubscriptionStatusIncludingMocking() == KeepSafeSubscriptionStatus.SUBSCRIBED

        binding.textViewTitle.text = if (subscribed) "My KeepSafe Plan" else "Subscription Options"
        binding.linearLayoutAssignBeneficiary.visibility = if (subscribed) View.VISIBLE else View.GONE
        binding.linearLayoutRequestDriveReplacement.visibility = if (subscribed) View.VISIBLE else View.GONE

        binding.buttonClose.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.constraintLayoutActiveSubscriptionInfo.setOnClickListener {
            logMessage("User tapped subscription info card in KeepSafeCustomerCenterFragment")
            val managementURL = RevenueCatRepository.customerInfo.value?.managementURL

            // With no management URL from RevenueCat, the Play Store subscriptions page opens
            // instead.
            if (managementURL == null) {
                openWebPage(
                    requireActivity(),
                    "https://play.google.com/store/account/subscriptions"
                )
            }
            else {
                openWebPage(
                    requireActivity(),
                    managementURL.toString()
                )
            }
        }

        binding.linearLayoutAssignBeneficiary.setOnClickListener {
            logMessage("User selected the \"Manage Beneficiaries\" option in KeepSafeCustomerCenterFragment")
            mainViewModel.addFragment(KeepSafeManageBeneficiaryFragment())
        }

        binding.linearLayoutRequestDriveReplacement.setOnClickListener {
            logMessage("User selected the \"Request Drive Replacement\" option in KeepSafeCustomerCenterFragment")

            mainViewModel.addFragment(
                ContactSupportFragment.newInstance(
                    false,
                    true
                )
            )
        }

        binding.linearLayoutApplyPromoCode.setOnClickListener {
            showApplyPromoCodeDialog()
        }

        binding.linearLayoutRestorePastPurchases.setOnClickListener {
            restorePastPurchases()
        }

        binding.linearLayoutContactSupportTeam.setOnClickListener {
            mainViewModel.addFragment(
                HelpFragment.newInstance(
                    BottomNavigationViewVisibility.GONE
                )
            )
        }

        // Tied to the view lifecycle, so collection stops before onDestroyView nulls the binding;
        // each emission re-reads customerInfo.value instead of using the emitted item.
        viewLifecycleOwner.lifecycleScope.launch {
            RevenueCatRepository.customerInfo.collectLatest {
                populateSubscriptionInfoCardView()
            }
        }

        return binding.root
    }

    private fun populateSubscriptionInfoCardView() {

        val revenueCatEntitlementId = getString(
            R.string.revenue_cat_keep_safe_entitlement_id
        )
        // Null when there is no customerInfo yet or the entitlement id from resources is missing
        // from its entitlements; both cases show the no-subscriptions text.
        val info = RevenueCatRepository.customerInfo.value?.entitlements?.get(revenueCatEntitlementId)

        if (info == null) {
            binding.textViewNoSubscriptionsFound.visibility = View.VISIBLE
            binding.constraintLayoutActiveSubscriptionInfo.visibility = View.GONE
            return
        }

        val isActive = info.isActive
        val expirationDate = info.expirationDate
        val willRenew = info.willRenew
        val productId = info.productIdentifier

        // Plain substring match on the product id, with monthly tested first, so an id containing
        // both words is labelled Monthly.
        val subscriptionName = when {
            productId.contains("monthly") -> "Monthly Subscription"
            productId.contains("yearly") -> "Yearly Subscription"
            else -> "KeepSafe Subscription"
        }

        // Status, badge and date label together: active and renewing gives Active, the active
        // badge and "Next billing date"; active but not renewing gives Cancelled and "Expires on";
        // inactive gives Cancelled and "Expired on".
        val statusText = when {
            !isActive || !willRenew -> "Cancelled"
            else -> "Active"
        }

        val badgeBackground = when {
            isActive && willRenew -> R.drawable.active_subscription_badge_background

            else -> R.drawable.cancelled_subscription_badge_background
        }

        val dateLabelPrefix = when {
            !isActive -> "Expired on"
            !willRenew -> "Expires on"
            else -> "Next billing date"
        }

        // Locale.US keeps the abbreviated month names in English whatever the device language.
        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)

        val dateText = if (expirationDate != null) {
            dateFormat.format(expirationDate)
        } else "Unknown"

        binding.textViewSubscriptionName.text = subscriptionName
        binding.textViewSubscriptionStatusBadge.text = statusText
        binding.textViewSubscriptionStatusBadge.setBackgroundResource(badgeBackground)
        // With no expiration date the label reads, for example, "Expires on: Unknown".
        binding.subscriptionDateLabel.text = "$dateLabelPrefix: $dateText"
    }

    private fun showApplyPromoCodeDialog() {

        // The numeric input type and a length filter of 6 limit entry to at most six digits,
        // though fewer can still be typed.
        val editText = EditText(requireActivity()).apply {
            hint = "Promo Code"
            inputType = InputType.TYPE_CLASS_NUMBER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setSingleLine()
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        }

        val container = FrameLayout(requireActivity()).apply {
            setPadding(dpToPx(32f), dpToPx(8f), dpToPx(32f), 0)
            addView(
                editText,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }

        // Any dialog held in alertDialog is closed before a new one replaces the reference, so the
        // old one is not left on screen.
        alertDialog?.dismiss()

        alertDialog = AlertDialog.Builder(
            requireActivity(), R.style.MyAlertDialogTheme
        )
            .setTitle("Redeem Code")
            .setMessage("If you have a promotional code, enter it below:")
            .setView(container)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Redeem", null)
            .create()

        // The Redeem button was created with a null listener and is overridden here once shown, so
        // invalid input keeps the dialog open instead of the default dismiss-on-click.
        alertDialog?.setOnShowListener {

            alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setOnClickListener {
                    // Null text becomes an empty string, which then fails the length check.
                    val code = editText.text?.toString()?.trim().orEmpty()

                    // Needed because the length filter caps input at six but still allows shorter
                    // codes.
                    if (code.length != 6) {
                        android.widget.Toast
                            .makeText(
                                requireActivity(),
                                "Please enter a valid 6-digit promo code",
                                android.widget.Toast.LENGTH_LONG
                            )
                            .show()

                        return@setOnClickListener
                    }

                    // Exact match on numericCode; if two entries shared a code, the first in the
                    // list would win.
                    val keepSafePromoCode = KEEPSAFE_PROMOS.firstOrNull { entry ->
                        entry.numericCode == code
                    }
                    if (keepSafePromoCode == null) {
                        logMessage("User entered an unknown promo code: $code")
                        showSimpleAlertDialog(
                            requireActivity(),
                            "Attention",
                            "This promo code is not valid. Please check the code and try again."
                        )
                        return@setOnClickListener
                    }

                    // The entry dialog is dismissed before the result dialog opens, so the two
                    // never stack.
                    alertDialog?.dismiss()
                    userEnteredValidPromoCode(keepSafePromoCode)
                }
            alertDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            // The short delay lets the dialog window take focus before the keyboard is asked for.
            editText.postDelayed({ showKeyboard(editText) }, 50)
        }
        alertDialog?.show()
    }

    private fun restorePastPurchases() {

        // Raised before the restore starts; in this file it is cleared only in the error callback,
        // and only when the fragment still has an activity.
        RevenueCatRepository.isPurchaseTransferInProgress = true

        // Mocked status is switched off so the restore works from real store data; wasMocked is
        // kept so the success path can ask for a restart.
        val wasMocked = prefs.keepSafeMockSubscriptionStatus != Prefs.KeepSafeMockSubscriptionStatus.DONT_MOCK
        if (wasMocked) {
            prefs.keepSafeMockSubscriptionStatus = Prefs.KeepSafeMockSubscriptionStatus.DONT_MOCK
            logMessage("Disabled mock subscription status to allow restore to proceed")
        }

        // Both callbacks run only when activity is non-null, so if the fragment is detached by
        // then, no toast, dialog or prefs change happens.
        Purchases.sharedInstance.restorePurchasesWith(
            onError = { error ->
                activity?.let { activity ->
                    RevenueCatRepository.isPurchaseTransferInProgress = false
                    logMessage("The \"Restore Purchases\" process in KeepSafeCustomerCenterFragment failed with error: $error")
                    Toast.makeText(
                        activity,
                        "Something went wrong while restoring purchases",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            },
            onSuccess = { customerInfo ->
                activity?.let { activity ->
                    logMessage("User completed the \"Restore Purchases\" process in KeepSafeCustomerCenterFragment with customerInfo: $customerInfo")

                    // Pressing the success dialog's button closes this screen through
                    // removeCurrentFragment.
                    if (RevenueCatRepository.isUserSubscribedToKeepSafe(customerInfo)) {
                        showSimpleAlertDialog(
                            activity,
                            "Success!",
                            "Your purchase was restored."
                        ) { _, _ ->
                            mainViewModel.removeCurrentFragment()
                        }
                    }
                    else {
                        Toast.makeText(
                            activity,
                            "No purchase was found to restore",
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                    }

                    // On a restored subscription KeepSafe is enabled and the user pause is lifted;
                    // when status had been mocked, the function returns after the restart toast,
                    // skipping the usual success toast.
                    if (RevenueCatRepository.isUserSubscribedToKeepSafe(customerInfo)) {
                        prefs.isKeepSafeEnabled = true
                        prefs.isImmichPausedByUser = false
                        if (wasMocked) {
                            logMessage("As subscription status was mocked and a subscription was already active, we're prompting user to restart app for change to take effect")
                            Toast.makeText(
                                activity,
                                "As subscription status was mocked, please restart app for 'Restore Purchase' change to take effect",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()

                            return@restorePurchasesWith
                        }

                        Toast.makeText(
                            activity,
                            "Subscription purchase restored successfully",
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        )
    }

    /**
     * The promo is applied by its name, not its numeric code, within the view lifecycle scope.
     */
    private fun userEnteredValidPromoCode(keepSafePromoCode: KeepSafePromo) {
        logMessage("User entered the KeepSafe promo code: $keepSafePromoCode")
        applyPromoCodeForKeepSafe(
            viewLifecycleOwner.lifecycleScope,
            keepSafePromoCode.name
        )
        // The status read right after applying decides both the message and whether the paywall
        // replaces this screen.
        val subscribed = RevenueCatRepository.fetchSubscriptionStatusIncludingMocking() == KeepSafeSubscriptionStatus.SUBSCRIBED
        val message = if (subscribed) {
            "Your promo code has been applied.\n\nYou will be eligible to renew your subscription at the promotional price."
        }
        else {
            "Your promo is now active.\n\nThe subscription prices have been updated."
        }
        AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
            .setTitle("Success!")
            .setMessage(message)
            .setPositiveButton("Got It") { _, _ -> }
            .setOnDismissListener {
                // The dismiss listener runs however the dialog closes, whether by button, back or
                // tapping outside; non-subscribers then get the paywall via
                // removeTopFragmentsAndReplace with the argument 2, keeping the stored
                // bottom-navigation visibility.
                if (!subscribed) {
                    mainViewModel.removeTopFragmentsAndReplace(
                        KeepSafePaywallFragment.newInstance(subscriberFragmentBottomNavigationViewVisibility),
                        2,
                    )
                }
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so it does not keep the destroyed view hierarchy alive while the
        // fragment lives on.
        _binding = null
    }
}

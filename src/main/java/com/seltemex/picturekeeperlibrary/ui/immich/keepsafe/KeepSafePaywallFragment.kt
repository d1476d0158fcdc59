/*
 * Shows the KeepSafe subscription paywall, lets the user buy or restore a plan through RevenueCat,
 * and moves on to the subscriber screen once a subscription is active. onCreateView sets up the
 * static text, links and listeners, and records the analytics entry point once. It also starts a
 * delayed spinner timer. onViewCreated then runs displayAvailableProducts, which picks the
 * offering from the applied promos and stores it in offeringToShow. setPriceText, the
 * plan-selection handlers and makePurchase all read that field, so none of them can do its work
 * before it is set. A purchase, a restore, a resume or a back-stack change all lead to
 * maybeNavigateToKeepSafeSubscriberFragment, and hasNavigatedToSubscriberFragment keeps that
 * navigation to a single time.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.awaitPurchase
import com.revenuecat.purchases.restorePurchasesWith
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentKeepSafePaywallBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.beneficiary.AboutKeepSafeBeneficiaryFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.TextViewStyle
import com.seltemex.picturekeeperlibrary.utils.applyKeepSafeStyling
import com.seltemex.picturekeeperlibrary.utils.applyStyles
import com.seltemex.picturekeeperlibrary.utils.setSubstringAsClickableLink
import com.seltemex.picturekeeperlibrary.utils.isAnyPkModule
import com.seltemex.picturekeeperlibrary.utils.getShortAppOrDriveName
import com.seltemex.picturekeeperlibrary.utils.isAppInDebugMode
import com.seltemex.picturekeeperlibrary.utils.isUserSalesHost
import com.seltemex.picturekeeperlibrary.utils.isGooglePlayServicesAvailable
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.KEEPSAFE_PROMOS
import com.seltemex.picturekeeperlibrary.utils.KEEPSAFE_REDEMPTION_PRODUCT_IDENTIFIERS
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.PaywallEntryPoint
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import com.seltemex.picturekeeperlibrary.ui.prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.round

class KeepSafePaywallFragment private constructor() : BaseFragment() {

    /**
     * Hides the bottom navigation while the paywall is on screen. The subscriber screen gets its
     * own visibility from subscriberFragmentBottomNavigationViewVisibility instead.
     */
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentKeepSafePaywallBinding? = null
    
    /**
     * Holds -1 until the spinner timer starts. If offerings were already cached, the timer never
     * runs. The remaining-wait value in displayAvailableProducts then comes out as 500 - (now +
     * 1), which is negative, so no extra delay is added.
     */
    private var loadingStartedTimestamp = -1.toLong()
    /**
     * The delayed-spinner coroutine. displayAvailableProducts and onDestroy cancel it so the
     * spinner cannot appear after the content is shown.
     */
    private var timerCoroutineJob: Job? = null
    private val delayBeforeShowingProgressBar: Long = 500
    /**
     * Measured from loadingStartedTimestamp, not from when the spinner became visible. For
     * example, if offerings return 300 ms after the timer starts, the remaining wait is 500 - 300
     * = 200 ms. That wait is applied only if the spinner is already visible.
     */
    private val minimumProgressBarShowTime = delayBeforeShowingProgressBar

    enum class SelectedSubscriptionType {
        MONTHLY,
        ANNUAL
    }
    /**
     * Starts on ANNUAL, matching the default plan selection. setPriceText reads it to choose the
     * renewal text, and makePurchase reads it to choose the package.
     */
    var selectedSubscriptionType: SelectedSubscriptionType = SelectedSubscriptionType.ANNUAL

    /**
     * Stays null until displayAvailableProducts resolves it, and it can remain null if the
     * offering id is missing. The plan handlers and makePurchase check it before use. setPriceText
     * dereferences it directly.
     */
    var offeringToShow: Offering? = null

    /**
     * Navigation can be triggered from several places: the back-stack listener, every resume, a
     * purchase, and a restore. This flag makes only the first of these replace the screen.
     */
    var hasNavigatedToSubscriberFragment = false

    /**
     * When set, the paywall was opened from a backup-copy flow. On subscribing, that copy is
     * cancelled, and navigation switches to bottom-nav tab 1 instead of replacing this fragment.
     */
    var backupCopier: BackupCopier? = null
    private var onBackStackChangeListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * Passed on to the subscriber fragment and the Customer Center so they get this visibility
     * instead of this screen's GONE.
     */
    var subscriberFragmentBottomNavigationViewVisibility: BottomNavigationViewVisibility =
        BottomNavigationViewVisibility.VISIBLE

    /**
     * The entry point, promo name and eligibility are captured once per fragment instance in
     * onCreateView. This keeps them stable when the view is recreated from the back stack.
     */
    internal var analyticsEntryPoint: PaywallEntryPoint? = null
    internal var analyticsPromoName: String? = null
    internal var wasEligibleForConversionAnalytics: Boolean = false
    internal var hasFiredConversionEvent: Boolean = false

    /**
     * Throws if read while _binding is null, so it is only valid from onCreateView onward.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentKeepSafePaywallBinding.inflate(inflater, container, false)

        // Only the first view creation consumes the pending App values. A view recreated from the
        // back stack keeps the earlier values and does not log paywall_viewed again.
        if (analyticsEntryPoint == null) {
            analyticsEntryPoint = App.pendingPaywallEntryPoint
            analyticsPromoName = App.pendingPaywallPromoName
            // Snapshot taken when the paywall first opens, before any purchase on this screen can
            // change the answer.
            wasEligibleForConversionAnalytics = !RevenueCatRepository.hasUserEverSubscribedToKeepSafe()

            // Clears the process-wide pending values so that a later paywall opened without an
            // entry point does not inherit this one's.
            App.pendingPaywallEntryPoint = null
            App.pendingPaywallPromoName = null

            // The view event is logged only for users who have never subscribed and only when an
            // entry point was supplied. The promo parameter is added only when a promo name is
            // present.
            if (wasEligibleForConversionAnalytics && analyticsEntryPoint != null) {
                val eventBundle = Bundle().apply {
                    putString("paywall_entry_point", analyticsEntryPoint!!.analyticsValue)
                    if (analyticsPromoName != null) {
                        putString("paywall_promo_applied", analyticsPromoName)
                    }
                }
                logAnalyticsEvent("paywall_viewed", eventBundle)
            }
        }

        // Set button background based on module type
        val buttonDrawable = if (isAnyPkModule()) {
            // The primary ripple is used for PK modules and the secondary one otherwise. The same
            // module check picks the image further down.
            R.drawable.button_ripple_color_primary
        } else {
            R.drawable.button_ripple_color_secondary
        }
        binding.buttonContinue.setBackgroundResource(buttonDrawable)
        
        binding.textViewTitle.applyKeepSafeStyling()
        
        // applyStyles and setSubstringAsClickableLink locate their targets by exact substring.
        // "extra copy" and "How It Works" must therefore appear verbatim in this text.
        val subtitleText = "KeepSafe automatically stores an extra copy of your files on ${getShortAppOrDriveName()}'s secure servers. Only you have access. How It Works"
        binding.textViewSubtitle.text = subtitleText
        binding.textViewSubtitle.applyStyles(
            listOf(TextViewStyle("extra copy", 600))
        )
        binding.textViewSubtitle.setSubstringAsClickableLink("How It Works", fontWeight = 500) {
            // The tag lookup stops repeated taps from stacking several copies of the same bottom
            // sheet. The two Learn More links below use the same guard with their own tags.
            if (parentFragmentManager.findFragmentByTag("HowKeepSafeWorksSheet") == null) {
                HowKeepSafeWorksFragment().show(parentFragmentManager, "HowKeepSafeWorksSheet")
            }
        }
        
        binding.textViewInfo3.setSubstringAsClickableLink("Learn More", fontWeight = 500) {
            if (parentFragmentManager.findFragmentByTag("AboutKeepSafeDriveReplacementSheet") == null) {
                AboutKeepSafeDriveReplacementFragment().show(parentFragmentManager, "AboutKeepSafeDriveReplacementSheet")
            }
        }
        
        binding.textViewInfo4.setSubstringAsClickableLink("Learn More", fontWeight = 500) {
            if (parentFragmentManager.findFragmentByTag("AboutKeepSafeBeneficiarySheet") == null) {
                AboutKeepSafeBeneficiaryFragment().show(parentFragmentManager, "AboutKeepSafeBeneficiarySheet")
            }
        }
        
        // Chooses one of four images from two inputs: whether this is a PK module, and whether the
        // user selected the SSD product. Every other product uses the non-SSD image.
        val secondBackupImageRes = if (isAnyPkModule()) {
            if (prefs.userSelectedProduct == Prefs.UserSelectedProduct.SSD) {
                R.drawable.keepsafe_second_backup_pk_pro_ssd
            } else {
                R.drawable.keepsafe_second_backup_pk
            }
        } else {
            if (prefs.userSelectedProduct == Prefs.UserSelectedProduct.SSD) {
                R.drawable.keepsafe_second_backup_ub_ssd
            } else {
                R.drawable.keepsafe_second_backup_ub_4in1
            }
        }
        binding.imageViewSecondBackup.setImageResource(secondBackupImageRes)

        binding.buttonClose.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }
        binding.buttonContinue.setOnClickListener {
            logMessage("User tapped the \"Continue\" button for subscribing to KeepSafe with selected plan: ${if (selectedSubscriptionType == SelectedSubscriptionType.ANNUAL) "Annual" else "Monthly"}")

            // Purchases require Google Play Services. Without them, a message bar is shown and
            // makePurchase is never called.
            if (isGooglePlayServicesAvailable()) {
                makePurchase()
            } else {
                showCafeBar(requireActivity(),
                    binding.root,
                    "KeepSafe is not currently available on your device",
                    "DISMISS",
                    -1,
                    null
                )
            }
        }
        binding.constraintLayoutAnnualPlanOption.setOnClickListener {
            annualPlanWasSelected()
        }
        binding.textViewAnnualSavingsBadge.setOnClickListener {
            annualPlanWasSelected()
        }
        binding.constraintLayoutMonthlyPlanOption.setOnClickListener {
            monthlyPlanWasSelected()
        }
        // Opens the Customer Center. If adding that fragment throws, it falls back to the
        // management URL from the last fetched customer info. If that URL is also null, it shows a
        // generic toast.
        binding.buttonOptions.setOnClickListener {
            logMessage("User pressed \"Options\" button, which opens the Customer Center")
            try {
                mainViewModel.addFragment(
                    KeepsafeCustomerCenterFragment.newInstance(subscriberFragmentBottomNavigationViewVisibility)
                )
            } catch (e: Exception) {
                logMessage("Failed to launch Customer Center, so showing `managementUrl` instead with message: ${e.message} and cause: ${e.cause}")
                val managementUrl = RevenueCatRepository.customerInfo.value?.managementURL
                if (managementUrl != null) {
                    requireActivity().openWebPage(managementUrl.toString())
                } else {
                    logMessage("The `managementUrl` was null")
                    Toast.makeText(requireActivity(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show()
                }
            }
        }
        binding.buttonPrivacy.setOnClickListener {
            requireActivity().openWebPage(getString(R.string.url_privacy_policy))
        }
        binding.buttonTerms.setOnClickListener {
            requireActivity().openWebPage(getString(R.string.url_terms_of_use))
        }

        // Fades the close button to 70% opacity over 500 ms.
        binding.buttonClose.animate()
            .alpha(0.7f)
            .setDuration(500)
            .start()

        // If our fetched subscription offering hasn't returned yet, display progress bar
        if (RevenueCatRepository.subscriptionOfferings.value == null) {
            // Records when loading started, waits 500 ms, and only then shows the spinner. If
            // products arrive within that window, this job is cancelled and the spinner never
            // flashes.
            timerCoroutineJob = lifecycleScope.launch {
                loadingStartedTimestamp = System.currentTimeMillis()
                delay(delayBeforeShowingProgressBar)
                binding.constraintLayoutForProgressBar.visibility = View.VISIBLE
            }
        } else {
            // Offerings are already cached, so the content is shown at once. The spinner timer is
            // never started and loadingStartedTimestamp stays -1.
            binding.constraintLayoutAllPaywallContent.visibility = View.VISIBLE
        }

        // Tied to viewLifecycleOwner so the callback is removed with the view. A back press
        // switches to bottom-nav tab 0 instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
            }
        })

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Products are loaded first, so offeringToShow is set before any navigation check runs.
        // After that, the back-stack listener is registered and the resume loop is entered.
        viewLifecycleOwner.lifecycleScope.launch {
            displayAvailableProducts()

            // Rechecks the subscription whenever the back stack changes, for example when the
            // Customer Center or a billing-related screen is popped and this paywall is visible
            // again.
            onBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
                maybeNavigateToKeepSafeSubscriberFragment()
            }
            parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener!!)

            // repeatOnLifecycle runs the check on every resume of the view and keeps this
            // coroutine suspended until the view lifecycle is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                maybeNavigateToKeepSafeSubscriberFragment()
            }

            RevenueCatRepository.fetchCustomerInfo(false)
        }
    }

    /**
     * Fetches offerings from RevenueCat, picks the offering to show based on the applied promos and
     * displays its plans and prices. Shows a connection problem dialog if offerings or packages are missing.
     */
    internal suspend fun displayAvailableProducts() {
        val allOfferings = RevenueCatRepository.fetchAllOfferings(false)

        // Each package is looked up by an offering id from string resources. Any of them can be
        // null if the offerings failed to load or that offering or plan is absent.
        val oneYearFreePackage = allOfferings
            ?.getOffering(getString(R.string.revenue_cat_keepsafe_one_year_free_offering_id))
            ?.annual
        val promoAnnualPackage = allOfferings
            ?.getOffering(getString(R.string.revenue_cat_email_promo_offering_id))
            ?.annual
        val promoMonthlyPackage = allOfferings
            ?.getOffering(getString(R.string.revenue_cat_email_promo_offering_id))
            ?.monthly
        val defaultAnnualPackage = allOfferings
            ?.getOffering(getString(R.string.revenue_cat_default_offering_id))
            ?.annual
        val defaultMonthlyPackage = allOfferings
            ?.getOffering(getString(R.string.revenue_cat_default_offering_id))
            ?.monthly

        val promoNamesApplied = prefs.promoNamesApplied
        // Eligible only when at least one applied promo name is a redemption identifier and the
        // one-year trial has not been redeemed before.
        val isEligibleForOneYearFreeRedemptionOffering = promoNamesApplied
            .any { KEEPSAFE_REDEMPTION_PRODUCT_IDENTIFIERS.contains(it) }
                && !RevenueCatRepository.hasUserPreviouslyRedeemedOneYearFreeTrial()
        // first throws NoSuchElementException if KEEPSAFE_PROMOS has no entry with this name, so
        // that entry must exist.
        val emailPromo = KEEPSAFE_PROMOS.first { it.name == "KEEPSAFE_0826" }
        val hasEmailPromo = prefs.promoNamesApplied.any { it == emailPromo.name }
        // Priority order is: one-year free, then email promo, then default. A user holding both a
        // redemption promo and the email promo gets the one-year free offering.
        val defaultOfferingId = when {
            isEligibleForOneYearFreeRedemptionOffering ->
                getString(R.string.revenue_cat_keepsafe_one_year_free_offering_id)

            hasEmailPromo ->
                getString(R.string.revenue_cat_email_promo_offering_id)

            else ->
                getString(R.string.revenue_cat_default_offering_id)
        }
        // This is null when the offerings are null or the chosen id is missing, which leads to the
        // run branch at the end.
        offeringToShow = allOfferings?.getOffering(defaultOfferingId)

        // Example: if offerings return 300 ms after loading started, 500 - 300 = 200 ms remain.
        // The delay below is applied only if the spinner is already visible.
        val timeRemainingToWaitBeforeHidingProgressBar =
            minimumProgressBarShowTime - (System.currentTimeMillis() - loadingStartedTimestamp)

        if (timeRemainingToWaitBeforeHidingProgressBar > 0) {
            if (binding.constraintLayoutForProgressBar.visibility == View.VISIBLE) {
                delay(timeRemainingToWaitBeforeHidingProgressBar)
            }
        }

        // Cancels the timer before showing the content so a still-pending timer cannot make the
        // spinner visible over the plans.
        timerCoroutineJob?.cancel()
        binding.constraintLayoutForProgressBar.visibility = View.GONE
        binding.constraintLayoutAllPaywallContent.visibility = View.VISIBLE
        binding.constraintLayoutChooseKeepSafePlan.visibility = View.VISIBLE

        // All five packages must exist, even though the chosen offering uses only some of them,
        // because the promo branch shows default and promo prices side by side. If any package is
        // missing, the connection dialog is shown.
        offeringToShow?.let { selectedOffering ->
            if (
                    oneYearFreePackage != null &&
                    promoAnnualPackage != null &&
                    promoMonthlyPackage != null &&
                    defaultAnnualPackage != null &&
                    defaultMonthlyPackage != null
                ) {
                val promoAnnualPackagePrice = promoAnnualPackage.product.price.formatted
                val promoMonthlyPackagePrice = promoMonthlyPackage.product.price.formatted
                val defaultAnnualPackagePrice = defaultAnnualPackage.product.price.formatted
                val defaultMonthlyPackagePrice = defaultMonthlyPackage.product.price.formatted

                when (selectedOffering.identifier) {
                    // The one-year free offering hides both plan choices and shows the redemption
                    // info. The purchase then falls through to the default ANNUAL selection.
                    getString(R.string.revenue_cat_keepsafe_one_year_free_offering_id) -> {
                        binding.constraintLayoutAnnualPlanOption.visibility = View.GONE
                        binding.constraintLayoutMonthlyPlanOption.visibility = View.GONE
                        binding.textViewOneYearFreeTrialRedemptionInfo.visibility = View.VISIBLE
                        binding.textViewContinueButtonTitle.text = "Start 1-Year Free Trial"
                    }
                    getString(R.string.revenue_cat_email_promo_offering_id) -> {
                        // Produces text such as "$99/yr  $49/yr". The first price is struck
                        // through in gray and the second is bolded, each matched by its exact
                        // substring.
                        binding.textViewAnnualPlanPrice.text = "$defaultAnnualPackagePrice/yr  $promoAnnualPackagePrice/yr"
                        binding.textViewAnnualPlanPrice.applyStyles(
                            listOf(
                                TextViewStyle(
                                    "$defaultAnnualPackagePrice/yr",
                                    isStrikethrough = true,
                                    color = R.color.color_gray_70
                                ),
                                TextViewStyle("$promoAnnualPackagePrice/yr", 600)
                            )
                        )
                        
                        binding.textViewMonthlyPlanPrice.text = "$defaultMonthlyPackagePrice/mo  $promoMonthlyPackagePrice/mo"
                        binding.textViewMonthlyPlanPrice.applyStyles(
                            listOf(
                                TextViewStyle(
                                    "$defaultMonthlyPackagePrice/mo",
                                    isStrikethrough = true,
                                    color = R.color.color_gray_70
                                ),
                                TextViewStyle("$promoMonthlyPackagePrice/mo", 600)
                            )
                        )
                    }
                    else -> {
                        // The default offering shows only the plain default prices, without
                        // strike-through.
                        binding.textViewAnnualPlanPrice.text = "$defaultAnnualPackagePrice/yr"
                        binding.textViewMonthlyPlanPrice.text = "$defaultMonthlyPackagePrice/mo"
                    }
                }

                // Free-trial eligibility is read from the current offering's monthly product, not
                // from offeringToShow. The mock status can also force eligibility.
                val freeTrialOption = allOfferings?.current?.monthly?.product?.subscriptionOptions?.freeTrial
                val isEligibleForOneMonthFreeTrial =
                    freeTrialOption != null ||
                            prefs.keepSafeMockSubscriptionStatus == Prefs.KeepSafeMockSubscriptionStatus.MOCK_UNSUBSCRIBED_ELIGIBLE_FOR_1_MONTH_TRIAL

                // The button title is decided in order: the one-year trial overrides the one-month
                // trial, and otherwise the label is "Continue". This overwrites the title already
                // set in the one-year branch above.
                if (isEligibleForOneYearFreeRedemptionOffering) {
                    logMessage("User IS eligible for KeepSafe 1-year free trial")
                    binding.textViewContinueButtonTitle.text = "Start 1-Year Free Trial"

                } else if (isEligibleForOneMonthFreeTrial) {
                    logMessage("User IS eligible for KeepSafe 1-month free trial")
                    binding.textViewContinueButtonTitle.text = "Start 1-Month Free Trial"
                } else {
                    logMessage("User is NOT eligible for KeepSafe 1-month free trial")
                    binding.textViewContinueButtonTitle.text = "Continue"
                    // With no trial there is no subtitle line, so it is hidden and the button gets
                    // 16 dp of vertical padding to keep a balanced height.
                    binding.textViewContinueButtonSubtitle.visibility = View.GONE
                    binding.buttonContinue.setPadding(
                        binding.buttonContinue.paddingLeft,
                        dpToPx(16f),
                        binding.buttonContinue.paddingRight,
                        dpToPx(16f)
                    )
                }

                // Show the renewal price and savings for the selected plan
                setPriceText()
                // Called only after prices are filled in, so the overlay fades over a fully
                // populated screen.
                maybeShowPromoAppliedOverlay()
            } else {
                logMessage(
                    "RevenueCat offerings or packages are missing with allOfferings: $allOfferings, " +
                            "selectedOffering: $selectedOffering, " +
                            "oneYearFreeTrialPackage: $oneYearFreePackage, " +
                            "promoAnnualPackage: $promoAnnualPackage, " +
                            "promoMonthlyPackage: $promoMonthlyPackage, " +
                            "defaultAnnualPackage: $defaultAnnualPackage, " +
                            "defaultMonthlyPackage: $defaultMonthlyPackage"
                )
                // The dialog's Try Again reruns this whole method, so a later success repopulates
                // everything.
                displayConnectionProblemAlertDialog()
            }
        } ?: run {
            logMessage(
                "RevenueCat offerings or packages are missing with allOfferings: $allOfferings, " +
                        "selectedOffering: $offeringToShow, " +
                        "oneYearFreeTrialPackage: $oneYearFreePackage, " +
                        "promoAnnualPackage: $promoAnnualPackage, " +
                        "promoMonthlyPackage: $promoMonthlyPackage, " +
                        "defaultAnnualPackage: $defaultAnnualPackage, " +
                        "defaultMonthlyPackage: $defaultMonthlyPackage"
            )
            // This case is reached when offeringToShow itself is null. It logs the same details as
            // the missing-package case and shows the same dialog.
            displayConnectionProblemAlertDialog()
        }
    }

    /**
     * Keeps the radio buttons, the option borders and selectedSubscriptionType in sync.
     * jumpDrawablesToCurrentState skips the check animation so the switch looks immediate.
     */
    private fun annualPlanWasSelected() {
        selectedSubscriptionType = SelectedSubscriptionType.ANNUAL
        binding.radioButtonMonthlyPlan.isChecked = false
        binding.radioButtonMonthlyPlan.jumpDrawablesToCurrentState()

        binding.radioButtonAnnualPlan.isChecked = true
        binding.radioButtonAnnualPlan.jumpDrawablesToCurrentState()

        binding.constraintLayoutAnnualPlanOption.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_selected_border)
        binding.constraintLayoutMonthlyPlanOption.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)

        // Only if the products have already been loaded
        if (offeringToShow != null) {
            // Updates the renewal subtitle and the savings badge for the newly selected plan.
            setPriceText()
        }
    }

    /**
     * Mirror of annualPlanWasSelected with the roles of the two plans swapped.
     */
    private fun monthlyPlanWasSelected() {
        selectedSubscriptionType = SelectedSubscriptionType.MONTHLY
        binding.radioButtonAnnualPlan.isChecked = false
        binding.radioButtonAnnualPlan.jumpDrawablesToCurrentState()

        binding.radioButtonMonthlyPlan.isChecked = true
        binding.radioButtonMonthlyPlan.jumpDrawablesToCurrentState()

        binding.constraintLayoutAnnualPlanOption.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_unselected_border)
        binding.constraintLayoutMonthlyPlanOption.background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.product_selector_selected_border)

        // Only if the products have already been loaded
        if (offeringToShow != null) {
            setPriceText()
        }
    }

    /**
     * Requires offeringToShow to be non-null and to have an annual package. A monthly package is
     * needed too, except for the one-year free offering.
     */
    fun setPriceText() {
        val annualPlanFormattedPrice = offeringToShow!!.annual!!.product.price.formatted
        // The one-year free offering has only the annual renewal to show. It returns before the
        // savings badge, which would otherwise need a monthly price.
        if (offeringToShow!!.identifier == getString(R.string.revenue_cat_keepsafe_one_year_free_offering_id)) {
            binding.textViewContinueButtonSubtitle.text = "Renews at $annualPlanFormattedPrice / year. Cancel anytime."
            return
        }

        val monthlyPlanFormattedPrice = offeringToShow!!.monthly!!.product.price.formatted

        when (selectedSubscriptionType) {
            SelectedSubscriptionType.ANNUAL ->
                binding.textViewContinueButtonSubtitle.text = "Renews at $annualPlanFormattedPrice / year. Cancel anytime."
            SelectedSubscriptionType.MONTHLY ->
                binding.textViewContinueButtonSubtitle.text = "Renews at $monthlyPlanFormattedPrice / month. Cancel anytime."
        }

        // Prices are converted from micros to whole units. Example: annual 60,000,000 micros is
        // 60.0, and monthly 7,990,000 micros is 7.99 × 12 = 95.88. The discount is (95.88 - 60) /
        // 95.88 × 100 ≈ 37.4, which rounds to 37.
        val annualPlanPriceInDollars = offeringToShow!!.annual!!.product.price.amountMicros / 1E6
        val costMaxValueForMonthlySubscription = offeringToShow!!.monthly!!.product.price.amountMicros / 1E6 * 12.0
        val discountPercent = ((costMaxValueForMonthlySubscription - annualPlanPriceInDollars) / costMaxValueForMonthlySubscription) * 100.0

        // The same percentage is shown with two wordings: "Save 37% vs Monthly" for the email
        // promo offering, and "37% OFF" otherwise.
        if (offeringToShow?.identifier == getString(R.string.revenue_cat_email_promo_offering_id)) {
            binding.textViewAnnualSavingsBadge.text = "Save ${round(discountPercent).toInt()}% vs Monthly"
        } else {
            binding.textViewAnnualSavingsBadge.text = "${round(discountPercent).toInt()}% OFF"
        }
    }

    /**
     * Runs on the IO dispatcher. Dialogs, toasts and navigation are switched to Main explicitly. A
     * purchase whose customer info shows no KeepSafe subscription ends silently, apart from the
     * progress view being dismissed.
     */
    fun makePurchase() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (offeringToShow == null) {
                logMessage("No `${::offeringToShow.name}` could be found")
                withContext(Dispatchers.Main) {
                    displayConnectionProblemAlertDialog()
                }
                return@launch
            }

            val selectedProduct = when (selectedSubscriptionType) {
                SelectedSubscriptionType.MONTHLY -> offeringToShow!!.monthly
                SelectedSubscriptionType.ANNUAL -> offeringToShow!!.annual
            }

            // Clear any manual pause and mock subscription status before purchasing
            prefs.isImmichPausedByUser = false
            prefs.keepSafeMockSubscriptionStatus = Prefs.KeepSafeMockSubscriptionStatus.DONT_MOCK

            try {
                val purchaseParams = PurchaseParams.Builder(requireActivity(), selectedProduct!!).build()
                showProgressView()
                // Suspends until the billing flow finishes. Failures and user cancellation arrive
                // as PurchasesException.
                val result = Purchases.sharedInstance.awaitPurchase(purchaseParams)
                val transaction = result.storeTransaction
                val customerInfo = result.customerInfo
                // The entitlement is looked up only to be included in the log message below.
                val entitlement = customerInfo.entitlements[getString(R.string.revenue_cat_keep_safe_entitlement_id)]
                if (RevenueCatRepository.isUserSubscribedToKeepSafe(customerInfo)) {
                    val orderId = transaction.orderId
                    val productId = transaction.productIds.first()
                    val storeUserId = transaction.storeUserID
                    logMessage("User purchased KeepSafe subscription with orderId: $orderId, productId: $productId, storeUserId: $storeUserId, storeTransaction: $transaction, customerInfo: $customerInfo, entitlement: $entitlement")

                    // Clear any manual pause and mock subscription status after subscribing
                    prefs.isImmichPausedByUser = false
                    prefs.keepSafeMockSubscriptionStatus = Prefs.KeepSafeMockSubscriptionStatus.DONT_MOCK

                    withContext(Dispatchers.Main) {
                        // Navigates unconditionally because the fresh customerInfo has already
                        // confirmed the subscription. The repository's status flow may not have
                        // caught up yet.
                        maybeNavigateToKeepSafeSubscriberFragment(true)
                    }
                }
            }
            catch (e: PurchasesException) {
                // Three outcomes are handled: already owned starts the restore flow, user
                // cancellation stays silent, and any other error shows a toast.
                val purchaseCancelledByUser = e.code == PurchasesErrorCode.PurchaseCancelledError
                val purchaseAlreadyOwned = e.code == PurchasesErrorCode.ProductAlreadyPurchasedError

                withContext(Dispatchers.Main) {
                    if (purchaseAlreadyOwned) {
                        restoreAlreadyPurchasedSubscription()
                    } else if (!purchaseCancelledByUser) {
                        logMessage("KeepSafe purchase failed with error: ${e.error}")
                        Toast.makeText(requireActivity(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show()
                    }
                }
            }
            finally {
                // Always runs, so the progress view is dismissed after success, failure and
                // cancellation alike.
                withContext(Dispatchers.Main) {
                    dismissProgressView()
                }
            }
        }
    }

    /**
     * Restores an already purchased subscription, such as when the user bought it under a
     * different account.
     */
    fun restoreAlreadyPurchasedSubscription() {
        // With a mocked subscription status, disable the mock and restore without asking the user
        if (prefs.keepSafeMockSubscriptionStatus != Prefs.KeepSafeMockSubscriptionStatus.DONT_MOCK) {
            // With a mocked status, the mock is switched off and the restore starts without a
            // dialog. Passing true makes the success toast ask for an app restart.
            logMessage("User tried to purchase KeepSafe Subscription with keepSafeMockSubscriptionStatus: ${prefs.keepSafeMockSubscriptionStatus}. Disabled mock subscription status to allow restore to proceed")
            prefs.keepSafeMockSubscriptionStatus = Prefs.KeepSafeMockSubscriptionStatus.DONT_MOCK
            performRestorePurchases(true)
            return
        }

        logMessage("User tried to purchase KeepSafe Subscription but is already subscribed under a different PKC account")
        // Asks the user to confirm the restore. The transfer flag is set before restoring, and the
        // restore's onError clears it again.
        showAlertDialog {
            setTitle(
                "Subscription already purchased")
            setMessage("You have already purchased this subscription using a different ${getShortAppOrDriveName()} account. " +
                    "You can use the RESTORE PURCHASE option to access this subscription.")

            positiveButton("RESTORE PURCHASE") {
                RevenueCatRepository.isPurchaseTransferInProgress = true

                performRestorePurchases(false)
            }
            negativeButton("Cancel")
        }
    }

    /**
     * Restores through RevenueCat's callback API. On success it enables navigation if the user is
     * subscribed. The argument only chooses which success toast appears.
     */
    fun performRestorePurchases(wasUsingMockSubscriptionStatus: Boolean) {
        lifecycleScope.launch(Dispatchers.IO) {
            Purchases.sharedInstance.restorePurchasesWith(
                onError = { error ->
                    RevenueCatRepository.isPurchaseTransferInProgress = false

                    logMessage("Restore Purchases failed in KeepSafePaywallFragment failed with error: $error")
                    Toast.makeText(
                        requireActivity(),
                        "Something went wrong while restoring purchases",
                        Toast.LENGTH_LONG
                    ).show()
                },
                onSuccess = { customerInfo ->
                    logMessage("Restore Purchases succeeded in KeepSafePaywallFragment with customerInfo: $customerInfo")

                    if (RevenueCatRepository.isUserSubscribedToKeepSafe(customerInfo)) {
                        // Clears any manual pause so the backup can resume once the restored
                        // subscription applies.
                        prefs.isImmichPausedByUser = false
                        maybeNavigateToKeepSafeSubscriberFragment(true)

                        if (wasUsingMockSubscriptionStatus) {
                            logMessage("As subscription status was mocked and a subscription was already active, we're prompting user to restart app for change to take effect")
                            Toast.makeText(
                                requireActivity(),
                                "As subscription status was mocked, please restart app for 'Restore Purchase' change to take effect",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                requireActivity(),
                                "Your purchase was restored!",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // Restore succeeded but the entitlement is inactive, so the user stays on
                        // the paywall and is told nothing was found.
                        logMessage("Restore Purchases succeeded in KeepSafePaywallFragment, but user is not subscribed to KeepSafe. This shouldn't happen, as we already determined the user was subscribed but with a different PKC account.")
                        Toast.makeText(
                            requireActivity(),
                            "No purchase was found to restore",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )
        }
    }

    /**
     * Combines the fetched status with any mock. It navigates only when this paywall is the last
     * visible fragment, has not navigated yet, and is either forced or sees a SUBSCRIBED status.
     */
    internal fun maybeNavigateToKeepSafeSubscriberFragment(navigateUnconditionally: Boolean = false) {
        val fetchedSubscriptionStatus = RevenueCatRepository.subscriptionStatus.value
        val mockSubscriptionStatus = RevenueCatRepository.fetchSubscriptionStatusIncludingMocking(fetchedSubscriptionStatus)

        if (isAppInDebugMode() || isUserSalesHost()) {
            logMessage("KeepSafePaywallFragment fetched actual RevenueCat subscription status: $fetchedSubscriptionStatus and mock subscription status: ${prefs.keepSafeMockSubscriptionStatus}")
        } else {
            logMessage("KeepSafePaywallFragment fetched subscription status: $fetchedSubscriptionStatus")
        }

        val supportFragmentManager = requireActivity().supportFragmentManager
        val fragmentList = supportFragmentManager.fragments

        // last throws NoSuchElementException if no fragment in the activity's manager is visible,
        // so this must run while one is showing.
        val lastFragment = fragmentList.last { it.isVisible }

        // Only navigate if PaywallFragment is the currently visible fragment AND navigation is forced or user is a KeepSafe subscriber
        val shouldNavigate = lastFragment is KeepSafePaywallFragment && !hasNavigatedToSubscriberFragment && (
                navigateUnconditionally ||
                mockSubscriptionStatus == KeepSafeSubscriptionStatus.SUBSCRIBED
            )

        if (shouldNavigate) {
            logMessage("Navigating from KeepSafePaywallFragment to KeepSafeSubscriberFragment because user is a KeepSafe subscriber")
            // Launched on Main, so the copy is cancelled and the message bar is shown on the UI
            // thread, even when this method is reached from the restore callback.
            maybeCancelBackupCopier()

            // Runs only the first time KeepSafe is enabled. The Immich upload status of every
            // backup row is reset before the flag is set, and any manual pause is cleared.
            if (!prefs.isKeepSafeEnabled) {
                BackupDbHelper.instance.updateAllRowsToResetImmichUploadStatus()
                prefs.isKeepSafeEnabled = true

                // Clear any manual pause so backup can resume
                prefs.isImmichPausedByUser = false
            }

            dismissProgressView()
            // Set before the fragment transaction because replacing fragments fires the back-stack
            // listener. The re-entrant call then sees true and returns early.
            hasNavigatedToSubscriberFragment = true

            // When opened from a backup copier, bottom-nav tab 1 is selected. Otherwise this
            // paywall is replaced by the subscriber fragment.
            backupCopier?.let {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(1)
            } ?: run {
                mainViewModel.replaceCurrentFragment(
                    KeepSafeSubscriberFragment.newInstance(subscriberFragmentBottomNavigationViewVisibility)
                )
            }
        }
    }

    /**
     * Does nothing unless backupCopier was set. The message bar is shown for 5000 ms.
     */
    private fun maybeCancelBackupCopier() {
        lifecycleScope.launch(Dispatchers.Main) {
            backupCopier?.let {
                it.cancelBackupAfterSubscribingToKeepSafeViaAd()
                logMessage("User chose to subscribe to KeepSafe while viewing paywall via ad shown in BackupCopier. Cancelling backup process and informing user.")

                showCafeBar(activity,
                    binding.root,
                    "Your drive backup has been safely paused. When ready to continue, choose \"Resume Backup\" from the Home screen.",
                    "DISMISS",
                    5000,
                    null)
            }
        }
    }

    /**
     * The title, message and log line depend on whether NetworkMonitor reports no connection. Any
     * other state is treated as RevenueCat being unreachable.
     */
    fun displayConnectionProblemAlertDialog() {
        val networkMonitor = NetworkMonitor.getInstance()
        val hasNoConnection = networkMonitor.networkState.value == NetworkMonitor.NetworkState.NO_CONNECTION

        val alertTitle = if (hasNoConnection) {
            "No internet connection"
        } else {
            "Can't Access KeepSafe"
        }
        val alertMessage = if (hasNoConnection) {
            "Please check your internet connection and try again."
        } else {
            "We can't access KeepSafe at the moment. Please wait a moment and try again."
        }

        logMessage(
            if (hasNoConnection) {
                "User has no internet connection upon opening KeepSafePaywallFragment. Prompting them to fix this."
            } else {
                "Can't access RevenueCat upon opening KeepSafePaywallFragment. Prompting them to try again."
            }
        )

        AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
            .setTitle(alertTitle)
            .setMessage(alertMessage)
            .setPositiveButton("Try Again") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    displayAvailableProducts()
                }
            }
            .setNegativeButton("Exit") { _, _ ->
                mainViewModel.removeCurrentFragment()
            }
            .show()
    }

    /**
     * A process-wide one-shot flag, cleared before animating so the overlay appears only once per
     * time it is set. The overlay stays fully visible for 3 s, then fades out over 0.8 s.
     */
    private fun maybeShowPromoAppliedOverlay() {
        if (!App.shouldShowPromoAppliedOverlay) return
        App.shouldShowPromoAppliedOverlay = false

        binding.promoAppliedOverlay.alpha = 1f
        binding.promoAppliedOverlay.visibility = View.VISIBLE
        binding.promoAppliedOverlay.animate()
            .alpha(0f)
            .setStartDelay(3000)
            .setDuration(800)
            .withEndAction {
                // The view may be destroyed by the time the fade ends, so _binding is checked
                // first. The overlay then stops taking touches once it is invisible.
                if (_binding != null) {
                    binding.promoAppliedOverlay.isClickable = false
                    binding.promoAppliedOverlay.isFocusable = false
                }
            }
            .start()
    }

    /**
     * Cancels the spinner timer and removes the back-stack listener from parentFragmentManager,
     * because that listener was registered outside the view lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerCoroutineJob?.cancel()
        onBackStackChangeListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
        }
    }

    companion object {
        /**
         * The only way to create this fragment, since the constructor is private. It sets the
         * bottom-nav visibility that is later passed to the subscriber and Customer Center
         * screens.
         */
        fun newInstance(bottomNavigationViewVisibility: BottomNavigationViewVisibility): KeepSafePaywallFragment {
            val fragment = KeepSafePaywallFragment()
            fragment.subscriberFragmentBottomNavigationViewVisibility = bottomNavigationViewVisibility
            return fragment
        }
    }
}

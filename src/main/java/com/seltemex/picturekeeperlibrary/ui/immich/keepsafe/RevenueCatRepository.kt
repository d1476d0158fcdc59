/*
 * Keeps the app's view of the user's KeepSafe subscription in step with RevenueCat.
 * configureRevenueCat sets up the Purchases SDK under an app user id built from stored account
 * data and registers a listener; the state flows then hold the latest customer info, offerings,
 * progress flag, status and configured flag. The listener, the fetch methods and web redemption
 * all write customerInfo, and the listener also feeds analytics, OneSignal tags and the switch
 * that turns KeepSafe uploads on or off. The suspend fetches wait until configureRevenueCat has
 * set isConfigured, so it must run first. The init block starts a two-minute polling loop on first
 * access to the object.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import com.onesignal.OneSignal
import com.revenuecat.purchases.CacheFetchPolicy
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.awaitCustomerInfo
import com.revenuecat.purchases.awaitOfferings
import com.revenuecat.purchases.interfaces.RedeemWebPurchaseListener
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.logInWith
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichManager
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.fetchV4Uuid
import com.seltemex.picturekeeperlibrary.utils.isAnyPkModule
import com.seltemex.picturekeeperlibrary.utils.isAppInDebugMode
import com.seltemex.picturekeeperlibrary.utils.isUserSalesHost
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.setAnalyticsUserProperty
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHome
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Singleton whose init block runs on first access, so the polling loop checks its start conditions
 * at that moment and not later.
 */
object RevenueCatRepository {
    /**
     * SupervisorJob keeps one failing child from cancelling the scope; only the polling loop in
     * init is launched here, on the Default dispatcher.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Null until a fetch or listener update arrives, and reset to null when fetchCustomerInfo hits
     * a PurchasesException.
     */
    val customerInfo = MutableStateFlow<CustomerInfo?>(null)

    /**
     * Written only by fetchAllOfferings on success.
     */
    val subscriptionOfferings = MutableStateFlow<Offerings?>(null)

    /**
     * If the call to fetch new customer info or all offerings takes a while,
     * this becomes `true` and can be used to show progress indication.
     * Make sure you set it to `false` when the call has been completed.
     */
    val showProgressForRevenueCat = MutableStateFlow(false)

    /**
     * Starts as UNKNOWN and is set only by the listener and by a successful web redemption;
     * fetchCustomerInfo leaves it untouched.
     */
    val subscriptionStatus = MutableStateFlow(KeepSafeSubscriptionStatus.UNKNOWN)

    /**
     * Becomes true once, when configureRevenueCat first configures the SDK; fetchCustomerInfo and
     * fetchAllOfferings suspend until then.
     */
    val isConfigured = MutableStateFlow(false)

    /**
     * Registered with the SDK in configureRevenueCat; every update is ignored while the user is
     * logged out.
     */
    val updatedCustomerInfoListener = UpdatedCustomerInfoListener { updatedCustomerInfo ->
        if (prefs.isUserLoggedIn) {
            // Logs only a change to an already known value, so the first delivery while
            // customerInfo is still null is stored silently.
            if (customerInfo.value != null && customerInfo.value != updatedCustomerInfo) {
                val appUserId = fetchAppUserIdForRevenueCat()
                val revenueCatAppUserId = updatedCustomerInfo.originalAppUserId

                val activeSubscriptions = updatedCustomerInfo.activeSubscriptions
                val latestExpirationDate = updatedCustomerInfo.latestExpirationDate
                logMessage("RevenueCat updated `customerInfo` in the background with appUserId: $appUserId, revenueCatAppUserId: $revenueCatAppUserId, activeSubscriptions: $activeSubscriptions, and latestExpirationDate: $latestExpirationDate")
            }

            // Stored before anything else so the analytics helpers and later readers see the new
            // value.
            customerInfo.value = updatedCustomerInfo

            // True only when the KeepSafe entitlement exists and is active, e.g. an expired
            // entitlement gives NOT_SUBSCRIBED.
            val userIsSubscribed = isUserSubscribedToKeepSafe(updatedCustomerInfo)

            subscriptionStatus.value = if (userIsSubscribed) KeepSafeSubscriptionStatus.SUBSCRIBED else KeepSafeSubscriptionStatus.NOT_SUBSCRIBED

            // Latched the first time any KeepSafe entitlement appears, active or expired; nothing
            // here sets it back to false.
            if (!prefs.hasEverSubscribedToKeepSafe && updatedCustomerInfo.entitlements[App.appContext.getString(R.string.revenue_cat_keep_safe_entitlement_id)] != null) {
                prefs.hasEverSubscribedToKeepSafe = true
            }

            // Both properties are derived from updatedCustomerInfo passed in, not from the flow,
            // though the two are equal at this point.
            setAnalyticsUserProperty("subscription_product", fetchSubscriptionProductForAnalytics(updatedCustomerInfo))
            setAnalyticsUserProperty("subscription_phase", fetchSubscriptionPhaseForAnalytics(updatedCustomerInfo))

            PhoneHome.getInstance().setBoolValue("is_keep_safe_enabled", userIsSubscribed)

            // Reports "false" whenever the dev console pref forces the in-app ad, even for a user
            // who has held the entitlement.
            val hasBeenSubscribedToKeepSafeBefore = updatedCustomerInfo.entitlements[App.appContext.getString(R.string.revenue_cat_keep_safe_entitlement_id)] != null && !prefs.devConsoleAlwaysShowKeepSafeInAppAdFromOneSignal
            OneSignal.user.addTag("hasEverSubscribedToKeepSafe", if (hasBeenSubscribedToKeepSafeBefore) "true" else "false")

            // A subscribed update is ignored for enabling while isPurchaseTransferInProgress is
            // true; neither branch runs in that case.
            if (userIsSubscribed && !isPurchaseTransferInProgress) {
                // Acts only on the change from disabled to enabled: every backup row's upload
                // status is reset, the user's pause is cleared and then ImmichManager logs in, so
                // a repeated subscribed update does nothing.
                if (!prefs.isKeepSafeEnabled) {
                    logMessage("The user's `customerInfo` changed, indicating that they are now subscribed to KeepSafe. Starting the upload process.")
                    BackupDbHelper.instance.updateAllRowsToResetImmichUploadStatus()
                    prefs.isKeepSafeEnabled = true
                    prefs.isImmichPausedByUser = false
                    ImmichManager.instance.login()
                }
            } else if (!userIsSubscribed && prefs.keepSafeMockSubscriptionStatus != Prefs.KeepSafeMockSubscriptionStatus.MOCK_SUBSCRIBED) {
                prefs.isKeepSafeEnabled = false
            }
        }
    }

    /**
     * Read by the listener; while true, a subscribed update does not turn KeepSafe on.
     */
    var isPurchaseTransferInProgress = false

    /**
     * No-op when logged out or when no app user id can be derived; the first call configures the
     * SDK, later calls only switch the user.
     */
    fun configureRevenueCat() {
        if (prefs.isUserLoggedIn) {
            val appUserId = fetchAppUserIdForRevenueCat()

            if (appUserId != null) {
                if (!Purchases.isConfigured) {
                    // Debug logging is set before configure and on every build type.
                    Purchases.logLevel = LogLevel.DEBUG
                    // The SDK is configured with the derived id, so RevenueCat records belong to
                    // that id and not an anonymous one.
                    Purchases.configure(PurchasesConfiguration.Builder(App.appContext, App.appContext.getString(R.string.revenue_cat_api_key)).appUserID(appUserId).build())

                    Purchases.sharedInstance.setEmail(prefs.userEmail)
                    Purchases.sharedInstance.setDisplayName("${prefs.userFirstName} ${prefs.userLastName}")
                    // appModule is "pk" for any PK module and "ub" otherwise, the same split used
                    // in the app user id.
                    Purchases.sharedInstance.setAttributes(mapOf("pkcUserId" to prefs.pkcUserId.toString(), "appModule" to if ( isAnyPkModule()) "pk" else "ub"))

                    // The listener is attached only on this first configuration; later user
                    // switches reuse it.
                    Purchases.sharedInstance.updatedCustomerInfoListener = updatedCustomerInfoListener

                    // Set last, so waiting fetches resume only after the listener and attributes
                    // are in place.
                    isConfigured.value = true
                } else {
                    // Logs in again only when the derived id differs from the SDK's current one,
                    // such as after another account signs in; on success the email, name and
                    // attributes are sent again for that user.
                    if (appUserId != Purchases.sharedInstance.appUserID) {
                        Purchases.sharedInstance.logInWith(appUserId, { errorMessage ->
                            val errorCode = errorMessage.code
                            val message = errorMessage.message
                            val underlyingErrorMessage = errorMessage.underlyingErrorMessage
                            // Login failure is only logged; the SDK keeps its previous user and
                            // isConfigured is unchanged.
                            logMessage("Error occurred while logging into RevenueCat with code: $errorCode, message: $message, and underlyingErrorMessage: $underlyingErrorMessage")
                        }, { customerInfo, isNewlyCreatedAccount ->

                            logMessage("User logged into RevenueCat successfully with isNewlyCreatedAccount: $isNewlyCreatedAccount, appUserId: ${customerInfo.originalAppUserId} and KeepSafe subscription status: ${if (isUserSubscribedToKeepSafe(customerInfo)) "Subscribed" else "Not subscribed"}")

                            Purchases.sharedInstance.setEmail(prefs.userEmail)
                            Purchases.sharedInstance.setDisplayName("${prefs.userFirstName} ${prefs.userLastName}")
                            Purchases.sharedInstance.setAttributes(mapOf("pkcUserId" to prefs.pkcUserId.toString(), "appModule" to if (isAnyPkModule()) "pk" else "ub"))
                        })
                    }
                }
            } else {
                // Reached when pkcUserId or pkcAccountCreationDate is missing, so appUserId is
                // always null in this message.
                logMessage("Can't sign into RevenueCat because revenueCatAppUserId: $appUserId")
            }
        }
    }

    /**
     * Returns the value of fetchV4Uuid over "<module>__<pkcUserId>__<pkcAccountCreationDate>", or
     * null when either pref is missing.
     */
    fun fetchAppUserIdForRevenueCat(): String? {
        val pkcUserId = prefs.pkcUserId
        val pkcAccountCreationDate = prefs.pkcAccountCreationDate

        if ((pkcUserId != null) && (pkcAccountCreationDate != null)) {
            val appModuleName = if (isAnyPkModule()) "pk" else "ub"

            // With pkcUserId 42 in a PK module the input is "pk__42__" followed by the creation
            // date, so the same account and module always give the same id.
            return fetchV4Uuid("${appModuleName}__${prefs.pkcUserId}__${prefs.pkcAccountCreationDate}")
        } else {
            logMessage("Error: Failed to fetch `appUserIdForRevenueCat` because pkcUserId: $pkcUserId and pkcAccountCreationDate: $pkcAccountCreationDate")
            return null
        }
    }

    /**
     * If the call takes a while, show progress indication.
     */
    suspend fun fetchCustomerInfo(showProgressIfNeeded: Boolean, forceOnlineFetch: Boolean = false): CustomerInfo? {
        // Suspends until configureRevenueCat has run; if it never configures the SDK, this call
        // never returns.
        isConfigured.first { it }

        // coroutineScope waits for its children, so the progress job is cancelled in finally to
        // let the scope finish.
        return coroutineScope {
            val showProgressJob = launch {
                if (showProgressIfNeeded) {
                    // Progress appears only for slow calls: a 300 ms call ends before the delay
                    // and shows nothing, a 2.5 s call shows it from 1 s until finally clears it.
                    delay(1_000)
                    showProgressForRevenueCat.value = true
                }
            }

            try {
                val newCustomerInfo = withContext(Dispatchers.IO) {
                    // forceOnlineFetch chooses FETCH_CURRENT to skip the cache; otherwise
                    // CACHED_OR_FETCHED may answer from cache.
                    Purchases.sharedInstance.awaitCustomerInfo(if (forceOnlineFetch) CacheFetchPolicy.FETCH_CURRENT else CacheFetchPolicy.CACHED_OR_FETCHED)
                }

                // Only the flow is updated; subscriptionStatus and the KeepSafe switch change
                // through the listener.
                customerInfo.value = newCustomerInfo
                return@coroutineScope newCustomerInfo
            } catch (error: PurchasesException) {
                val errorCode = error.code
                val message = error.error
                val underlyingErrorMessage = error.underlyingErrorMessage
                logMessage("Failed to fetch customer info from RevenueCat with error code: $errorCode, error: $message, and underlyingErrorMessage: $underlyingErrorMessage")
                // A failed fetch clears the stored info, so readers see null and
                // isUserSubscribedToKeepSafe returns false.
                customerInfo.value = null
                return@coroutineScope null
            } finally {
                showProgressJob.cancel()
                // Runs on success, failure and cancellation alike, so the flag never stays true
                // after this call ends.
                showProgressForRevenueCat.value = false
            }
        }
    }

    /**
     * Same wait, delayed progress and cleanup as fetchCustomerInfo, applied to the offerings
     * fetch.
     */
    suspend fun fetchAllOfferings(showProgressIfNeeded: Boolean): Offerings? {
        isConfigured.first { it }

        return coroutineScope {
            val showProgressJob = launch {
                if (showProgressIfNeeded) {
                    delay(1_000)
                    showProgressForRevenueCat.value = true
                }
            }

            try {
                // The SDK call runs on the IO dispatcher; a PurchasesException lands in the catch
                // below.
                val newOfferings = withContext(Dispatchers.IO) { Purchases.sharedInstance.awaitOfferings() }

                subscriptionOfferings.value = newOfferings
                return@coroutineScope newOfferings
            } catch (error: PurchasesException) {
                val errorCode = error.code
                val message = error.error
                val underlyingErrorMessage = error.underlyingErrorMessage
                logMessage("Failed to fetch `allOfferings` from RevenueCat with error code: $errorCode, error: $message, and underlyingErrorMessage: $underlyingErrorMessage")
                customerInfo.value = null
                return@coroutineScope null
            } finally {
                showProgressJob.cancel()
                showProgressForRevenueCat.value = false
            }
        }
    }

    /**
     * Null info gives false and logs unless logOnFailure is false; otherwise the KeepSafe
     * entitlement must exist and be active.
     */
    fun isUserSubscribedToKeepSafe(customerInfo: CustomerInfo?, logOnFailure: Boolean = true): Boolean {
        if ((customerInfo == null) && logOnFailure) logMessage("Can't properly determine user's KeepSafe subscription status, as the `customerInfo` value is null")

        if (customerInfo != null) {
            return customerInfo.entitlements[App.appContext.getString(R.string.revenue_cat_keep_safe_entitlement_id)]?.isActive == true
        }

        return false
    }

    fun hasUserEverSubscribedToKeepSafe(): Boolean {
        // In debug builds or for sales hosts the trial-eligible mock reports "never subscribed" so
        // the trial offer can be shown.
        if ((isAppInDebugMode() || isUserSalesHost()) && (prefs.keepSafeMockSubscriptionStatus == Prefs.KeepSafeMockSubscriptionStatus.MOCK_UNSUBSCRIBED_ELIGIBLE_FOR_1_MONTH_TRIAL)) {
            return false
        } else {
            // True if the latched pref is set or the current info holds the KeepSafe entitlement,
            // active or expired; null info falls back to the pref alone.
            return prefs.hasEverSubscribedToKeepSafe || customerInfo.value?.entitlements?.get(App.appContext.getString(R.string.revenue_cat_keep_safe_entitlement_id)) != null
        }
    }

    fun hasUserPreviouslyRedeemedOneYearFreeTrial(): Boolean {
        // False when customerInfo is null; otherwise true if any subscription, active or not, used
        // the one-year-free plan.
        return customerInfo.value?.subscriptionsByProductIdentifier?.any { it.value.productPlanIdentifier == "yearly-autorenewing-1-year-free" } == true
    }

    /**
     * Checks in order: null info gives "unknown", a missing or inactive entitlement gives "none",
     * then plan ids, then product ids, then "unknown_subscription_option".
     */
    fun fetchSubscriptionProductForAnalytics(customerInfoArg: CustomerInfo? = customerInfo.value): String {
        if (customerInfoArg == null) {
            return "unknown"
        }

        val keepSafeEntitlement = customerInfoArg.entitlements[App.appContext.getString(R.string.revenue_cat_keep_safe_entitlement_id)]

        if (keepSafeEntitlement == null) {
            return "none"
        } else if (!keepSafeEntitlement.isActive) {
            return "none"
        }

        val productPlanIdentifier = keepSafeEntitlement.productPlanIdentifier
        val productIdentifier = keepSafeEntitlement.productIdentifier

        // On the one-year-free plan, a NORMAL period means the paid phase; TRIAL, INTRO or PREPAID
        // map to the after-first-year-free label.
        if (productPlanIdentifier == "yearly-autorenewing-1-year-free") {
            return if (keepSafeEntitlement?.periodType == PeriodType.NORMAL) {
                "yearly_normal_price"
            } else {
                "yearly_normal_price_after_first_year_free"
            }
        }

        if (productPlanIdentifier == "yearly-autorenewing-email-promo-price") {
            return "yearly_email_promo_price"
        }

        if (productPlanIdentifier == "monthly-autorenewing-email-promo-price") {
            return "monthly_email_promo_price"
        }

        if (productPlanIdentifier == "yearly-autorenewing-v2") {
            return "yearly_normal_price"
        }

        if (productPlanIdentifier == "monthly-autorenewing") {
            return "monthly_normal_price"
        }

        // Fall back to matching the product identifier.
        if (productIdentifier == "pkc_keepsafe_v1.0_yearly_autorenewing_email_promo_price") {
            return "yearly_email_promo_price"
        } else if (productIdentifier == "pkc_keepsafe_v1.0_monthly_autorenewing_email_promo_price") {
            return "monthly_email_promo_price"
        }

        // No match found.
        logMessage("fetchSubscriptionProductForAnalytics() couldn't match productPlanIdentifier: $productPlanIdentifier (productIdentifier: $productIdentifier)")

        // Unmatched active subscriptions are logged above and grouped under this one label.
        return "unknown_subscription_option"
    }

    /**
     * An active entitlement maps by period type; an inactive or missing one uses the latched pref
     * to tell "lapsed" from "never_subscribed".
     */
    fun fetchSubscriptionPhaseForAnalytics(customerInfoArg: CustomerInfo? = customerInfo.value): String {
        if (customerInfoArg == null) return "unknown"

        val keepSafeEntitlement = customerInfoArg.entitlements[App.appContext.getString(R.string.revenue_cat_keep_safe_entitlement_id)]

        return if (keepSafeEntitlement?.isActive == true) {
            // TRIAL and INTRO both report "free_trial", so analytics can't tell them apart.
            when (keepSafeEntitlement.periodType) {
                PeriodType.TRIAL -> "free_trial"
                PeriodType.INTRO -> "free_trial"
                PeriodType.PREPAID -> "prepaid"
                PeriodType.NORMAL -> "paid"
            }
        } else if (prefs.hasEverSubscribedToKeepSafe) {
            "lapsed"
        } else {
            "never_subscribed"
        }
    }

    /**
     * Simple method to use in conjunction with RevenueCat,
     * only to mock the subscription status or to return RevenueCat's subscription status.
     */
    fun fetchSubscriptionStatusIncludingMocking(revenueCatSubscriptionStatus: KeepSafeSubscriptionStatus = subscriptionStatus.value): KeepSafeSubscriptionStatus {
        // Mocking applies only in debug builds or for sales hosts; elsewhere the mock pref is
        // ignored and the RevenueCat status is returned.
        if (isAppInDebugMode() || isUserSalesHost()) {
            return when (prefs.keepSafeMockSubscriptionStatus) {
                // DONT_MOCK passes the real status through, including UNKNOWN before any listener
                // update.
                Prefs.KeepSafeMockSubscriptionStatus.DONT_MOCK -> revenueCatSubscriptionStatus
                Prefs.KeepSafeMockSubscriptionStatus.MOCK_SUBSCRIBED -> KeepSafeSubscriptionStatus.SUBSCRIBED
                Prefs.KeepSafeMockSubscriptionStatus.MOCK_UNSUBSCRIBED_ELIGIBLE_FOR_1_MONTH_TRIAL -> KeepSafeSubscriptionStatus.NOT_SUBSCRIBED
                Prefs.KeepSafeMockSubscriptionStatus.MOCK_UNSUBSCRIBED_INELIGIBLE_FOR_1_MONTH_TRIAL -> KeepSafeSubscriptionStatus.NOT_SUBSCRIBED
            }
        }

        return revenueCatSubscriptionStatus
    }

    /**
     * One case per result the redemption listener can deliver, so callers handle a plain value
     * instead of the SDK type.
     */
    sealed class WebPurchaseRedemptionOutcome {
        object Success : WebPurchaseRedemptionOutcome()
        object InvalidToken : WebPurchaseRedemptionOutcome()
        data class Expired(val obfuscatedEmail: String) : WebPurchaseRedemptionOutcome()
        object PurchaseBelongsToOtherUser : WebPurchaseRedemptionOutcome()
        data class Error(val message: String) : WebPurchaseRedemptionOutcome()
    }

    /**
     * Redeems a RevenueCat web purchase redemption link and returns the outcome.
     * Returns [WebPurchaseRedemptionOutcome.InvalidToken] if the link can't be parsed.
     */
    suspend fun redeemWebPurchase(redemptionUrl: String): WebPurchaseRedemptionOutcome {
        // A URL that doesn't parse returns InvalidToken without calling the SDK.
        val redemption = Purchases.parseAsWebPurchaseRedemption(redemptionUrl)
            ?: return WebPurchaseRedemptionOutcome.InvalidToken

        // Suspends until the listener calls handleResult, which resumes it exactly once with the
        // mapped outcome.
        return suspendCancellableCoroutine { continuation ->
            Purchases.sharedInstance.redeemWebPurchase(redemption, object : RedeemWebPurchaseListener {
                override fun handleResult(result: RedeemWebPurchaseListener.Result) {
                    val outcome = when (result) {
                        is RedeemWebPurchaseListener.Result.Success -> {
                            // Success updates customerInfo and subscriptionStatus at once, without
                            // waiting for the listener; prefs.isKeepSafeEnabled is left to the
                            // listener.
                            customerInfo.value = result.customerInfo

                            val userIsSubscribed = isUserSubscribedToKeepSafe(result.customerInfo)
                            subscriptionStatus.value = if (userIsSubscribed) KeepSafeSubscriptionStatus.SUBSCRIBED else KeepSafeSubscriptionStatus.NOT_SUBSCRIBED

                            logMessage("RevenueCat web redemption succeeded. KeepSafe subscription status: ${if (userIsSubscribed) "Subscribed" else "Not subscribed"}")
                            WebPurchaseRedemptionOutcome.Success
                        }
                        is RedeemWebPurchaseListener.Result.Expired -> {
                            logMessage("RevenueCat web redemption token expired. Obfuscated email: ${result.obfuscatedEmail}")
                            WebPurchaseRedemptionOutcome.Expired(result.obfuscatedEmail)
                        }
                        is RedeemWebPurchaseListener.Result.InvalidToken -> {
                            logMessage("RevenueCat web redemption failed: invalid token")
                            WebPurchaseRedemptionOutcome.InvalidToken
                        }
                        is RedeemWebPurchaseListener.Result.PurchaseBelongsToOtherUser -> {
                            logMessage("RevenueCat web redemption failed: purchase belongs to a different appUserId")
                            WebPurchaseRedemptionOutcome.PurchaseBelongsToOtherUser
                        }
                        is RedeemWebPurchaseListener.Result.Error -> {
                            logMessage("RevenueCat web redemption failed with error: ${result.error.message}")
                            WebPurchaseRedemptionOutcome.Error(result.error.message)
                        }
                    }
                    // If the caller was cancelled meanwhile, the resume is dropped.
                    continuation.resume(outcome)
                }
            })
        }
    }

    /**
     * Polls RevenueCat for changes the listener may not deliver while the app is running.
     */
    init {
        repositoryScope.launch {
            while (true) {
                // Checked on every pass; once any condition fails the loop exits for good, even on
                // the first pass if the object is touched before the SDK is configured or while
                // logged out.
                if (isActive && Purchases.isConfigured && prefs.isUserLoggedIn) {
                    val cachedCustomerInfo = customerInfo.value
                    val cachedIsSubscribed = isUserSubscribedToKeepSafe(cachedCustomerInfo)
                    val cachedSubscriptionValueForDebug = if (cachedIsSubscribed) "Subscribed" else "Not Subscribed"

                    // Forced online fetch without progress; fetchCustomerInfo also writes the
                    // result, or null on failure, into customerInfo.
                    val newCustomerInfo = fetchCustomerInfo(false, true)
                    val newIsSubscribed = isUserSubscribedToKeepSafe(newCustomerInfo)
                    val newSubscriptionValueForDebug = if (newIsSubscribed) "Subscribed" else "Not Subscribed"

                    // Compares status labels, and logs a change only when there was cached info to
                    // compare with.
                    if (newSubscriptionValueForDebug != cachedSubscriptionValueForDebug) {
                        if (cachedCustomerInfo != null) logMessage("Requested updated `customerInfo` from RevenueCat and found that subscription status changed from $cachedSubscriptionValueForDebug to $newSubscriptionValueForDebug")
                    }

                    // Waits after each poll, so a failed fetch is retried two minutes later.
                    delay(120_000) // 2 mins = 120s = 120_000 ms
                } else break
            }
        }
    }
}

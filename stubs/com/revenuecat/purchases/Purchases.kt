/*
 * Stand-in for the RevenueCat purchases SDK (Purchases, PurchasesConfiguration and the Kotlin forms
 * the app calls: awaitCustomerInfo, awaitOfferings, awaitPurchase, restorePurchasesWith,
 * logInWith). Billing can't be had here, so it ALWAYS answers UNPAID:
 * - the offerings are its own catalogue (below): the offering ids the app names in
 *   R.string.revenue_cat_*_offering_id, each with the annual and monthly packages the paywall
 *   reads, at plain prices;
 * - the customer has no entitlement, so restoring purchases finds nothing;
 * - a purchase does not complete: it fails with PurchaseNotAllowedError;
 * - redeeming a web purchase fails.
 * The one exception is Purchases.customerInfoSetByTests, which ONLY TEST CODE may set (nothing in
 * the app or in stubs/ does): it stands for the store's record of a purchase made elsewhere.
 * As in the SDK, callbacks and listeners are called on the main thread.
 */
package com.revenuecat.purchases

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.RedeemWebPurchaseListener
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.seltemex.picturekeeperlibrary.R
import java.util.UUID

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}

/** How fresh the customer info must be; the stand-in has a single source, so all are the same. */
enum class CacheFetchPolicy {
    CACHE_ONLY,
    FETCH_CURRENT,
    NOT_STALE_CACHED_OR_CURRENT,
    CACHED_OR_FETCHED
}

class PurchasesConfiguration private constructor(
    val context: Context,
    val apiKey: String,
    val appUserID: String?
) {
    class Builder(private val context: Context, private val apiKey: String) {
        private var appUserID: String? = null

        fun appUserID(appUserID: String?): Builder = apply { this.appUserID = appUserID }

        fun build(): PurchasesConfiguration = PurchasesConfiguration(context.applicationContext ?: context, apiKey, appUserID)
    }
}

/** A web purchase to redeem, parsed from a redemption link. */
data class WebPurchaseRedemption(val redemptionToken: String)

class Purchases private constructor(private val configuration: PurchasesConfiguration) {

    /** The configured id, or an anonymous one when none was given (as the SDK makes). */
    var appUserID: String = configuration.appUserID
        ?: ("\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", ""))
        private set

    /** Ids this install has signed in with, so logIn can tell a newly created customer. */
    private val knownAppUserIds = mutableSetOf(appUserID)

    /** Subscriber attributes ("\$email", "\$displayName" and the app's own), kept as sent. */
    private val subscriberAttributes = mutableMapOf<String, String?>()

    /** The last info handed to the listener, so it is told only of changes. */
    private var lastDeliveredCustomerInfo: CustomerInfo? = null

    /** Set by the app; as in the SDK, a new listener is told the current info at once. */
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null
        set(value) {
            field = value
            synchronized(this) { lastDeliveredCustomerInfo = null }
            notifyListenerIfChanged()
        }

    fun setEmail(email: String?) {
        subscriberAttributes["\$email"] = email
    }

    fun setDisplayName(displayName: String?) {
        subscriberAttributes["\$displayName"] = displayName
    }

    fun setAttributes(attributes: Map<String, String?>) {
        subscriberAttributes.putAll(attributes)
    }

    /** Web purchases can't be had here, so every redemption fails. */
    fun redeemWebPurchase(webPurchaseRedemption: WebPurchaseRedemption, listener: RedeemWebPurchaseListener) {
        val error = PurchasesError(
            PurchasesErrorCode.StoreProblemError,
            "Web purchases can't be redeemed on this device"
        )
        postToMain { listener.handleResult(RedeemWebPurchaseListener.Result.Error(error)) }
    }

    /** The customer as the store knows them: no entitlement, unless test code set one. */
    internal fun currentCustomerInfo(): CustomerInfo =
        customerInfoSetByTests ?: CustomerInfo(originalAppUserId = appUserID)

    internal fun offerings(): Offerings = catalogue(configuration.context)

    /** Switches to [newAppUserID]; answers its info and whether the customer is new. */
    internal fun logIn(newAppUserID: String): Pair<CustomerInfo, Boolean> {
        val created = synchronized(this) {
            appUserID = newAppUserID
            subscriberAttributes.clear()
            knownAppUserIds.add(newAppUserID)
        }
        notifyListenerIfChanged()
        return currentCustomerInfo() to created
    }

    /** Tells the listener, on the main thread, when the customer's info differs from the last told. */
    internal fun notifyListenerIfChanged() {
        val listener = updatedCustomerInfoListener ?: return
        val info = currentCustomerInfo()
        synchronized(this) {
            if (info == lastDeliveredCustomerInfo) return
            lastDeliveredCustomerInfo = info
        }
        postToMain { listener.onReceived(info) }
    }

    companion object {
        @Volatile
        private var instance: Purchases? = null

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        var logLevel: LogLevel = LogLevel.INFO

        val isConfigured: Boolean get() = instance != null

        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance."
            )

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }

        /** A link carrying a "redemption_token" query parameter, or null for anything else. */
        fun parseAsWebPurchaseRedemption(url: String): WebPurchaseRedemption? {
            val uri = Uri.parse(url)
            if (!uri.isHierarchical) return null
            val token = uri.getQueryParameter("redemption_token")
            return if (token.isNullOrBlank()) null else WebPurchaseRedemption(token)
        }

        /**
         * TEST HOOK — only test code may set this; nothing in the app or in stubs/ does. Non-null,
         * it is the customer info the store answers (e.g. one holding an active KeepSafe
         * entitlement, as after a purchase made elsewhere); null restores the stand-in's unpaid
         * customer. Setting it tells the app's listener on the main thread, as an entitlement
         * change does in the SDK.
         */
        @Volatile
        internal var customerInfoSetByTests: CustomerInfo? = null
            set(value) {
                field = value
                instance?.notifyListenerIfChanged()
            }

        internal fun postToMain(block: () -> Unit) {
            mainHandler.post(block)
        }

        /**
         * The stand-in's catalogue. Offering ids come from the app's R.string.revenue_cat_*
         * resources; product ids are "productId:basePlanId", with the base-plan ids that
         * RevenueCatRepository maps for analytics. Prices are plain US prices. The default offering
         * is the current one.
         */
        private fun catalogue(context: Context): Offerings {
            fun product(id: String, formatted: String, amountMicros: Long, isFreeTrial: Boolean = false) =
                StoreProduct(
                    id = id,
                    price = Price(formatted, amountMicros, "USD"),
                    subscriptionOptions = SubscriptionOptions(listOf(SubscriptionOption(id.substringAfter(':'), isFreeTrial)))
                )

            fun offering(id: String, annual: StoreProduct, monthly: StoreProduct?) = Offering(
                identifier = id,
                availablePackages = listOfNotNull(
                    Package(Offering.ANNUAL_PACKAGE_ID, id, annual),
                    monthly?.let { Package(Offering.MONTHLY_PACKAGE_ID, id, it) }
                )
            )

            val defaultOffering = offering(
                context.getString(R.string.revenue_cat_default_offering_id),
                product("pkc_keepsafe_v1.0_yearly_autorenewing:yearly-autorenewing-v2", "$59.99", 59_990_000),
                product("pkc_keepsafe_v1.0_monthly_autorenewing:monthly-autorenewing", "$7.99", 7_990_000)
            )
            val emailPromoOffering = offering(
                context.getString(R.string.revenue_cat_email_promo_offering_id),
                product("pkc_keepsafe_v1.0_yearly_autorenewing_email_promo_price:yearly-autorenewing-email-promo-price", "$39.99", 39_990_000),
                product("pkc_keepsafe_v1.0_monthly_autorenewing_email_promo_price:monthly-autorenewing-email-promo-price", "$4.99", 4_990_000)
            )
            // A year free, then the normal annual price; only the annual package exists.
            val oneYearFreeOffering = offering(
                context.getString(R.string.revenue_cat_keepsafe_one_year_free_offering_id),
                product("pkc_keepsafe_v1.0_yearly_autorenewing:yearly-autorenewing-1-year-free", "$59.99", 59_990_000, isFreeTrial = true),
                null
            )

            return Offerings(
                current = defaultOffering,
                all = listOf(defaultOffering, emailPromoOffering, oneYearFreeOffering).associateBy { it.identifier }
            )
        }
    }
}

/** The store's current record of the customer; tells the listener if it changed. */
suspend fun Purchases.awaitCustomerInfo(fetchPolicy: CacheFetchPolicy = CacheFetchPolicy.CACHED_OR_FETCHED): CustomerInfo {
    val customerInfo = currentCustomerInfo()
    notifyListenerIfChanged()
    return customerInfo
}

suspend fun Purchases.awaitOfferings(): Offerings = offerings()

/** Billing can't be had here: every purchase fails, and the customer stays unpaid. */
suspend fun Purchases.awaitPurchase(purchaseParams: PurchaseParams): PurchaseResult {
    throw PurchasesException(
        PurchasesError(
            PurchasesErrorCode.PurchaseNotAllowedError,
            "Billing isn't available on this device, so ${purchaseParams.packageToPurchase.product.id} can't be bought"
        )
    )
}

/** Restores what the store holds for the customer: nothing, unless test code set a purchase. */
fun Purchases.restorePurchasesWith(
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (customerInfo: CustomerInfo) -> Unit
) {
    val customerInfo = currentCustomerInfo()
    Purchases.postToMain { onSuccess(customerInfo) }
    notifyListenerIfChanged()
}

fun Purchases.logInWith(
    appUserID: String,
    onError: (error: PurchasesError) -> Unit = {},
    onSuccess: (customerInfo: CustomerInfo, created: Boolean) -> Unit
) {
    val (customerInfo, created) = logIn(appUserID)
    Purchases.postToMain { onSuccess(customerInfo, created) }
}

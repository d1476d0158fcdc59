/*
 * Stand-in for the RevenueCat purchases SDK's catalogue and purchase models (Offerings, Offering,
 * Package, StoreProduct, Price, SubscriptionOptions, PurchaseParams, StoreTransaction,
 * PurchaseResult). Only the members the app calls. The catalogue itself is the stand-in's own
 * configuration, in Purchases.kt.
 */
package com.revenuecat.purchases

import android.app.Activity

/** A price as the store formats it; [amountMicros] is the amount in millionths of the currency. */
data class Price(
    val formatted: String,
    val amountMicros: Long,
    val currencyCode: String
)

/** One way to buy a subscription (a base plan, or an offer on it such as a free trial). */
data class SubscriptionOption(
    val id: String,
    val isFreeTrial: Boolean
)

/** The ways a subscription product can be bought. */
class SubscriptionOptions(private val options: List<SubscriptionOption>) : List<SubscriptionOption> by options {
    /** The free-trial offer the user is eligible for, if any. */
    val freeTrial: SubscriptionOption? get() = options.firstOrNull { it.isFreeTrial }

    override fun toString(): String = options.toString()
}

/** A product in the store; [id] is "productId:basePlanId" for a subscription. */
data class StoreProduct(
    val id: String,
    val price: Price,
    val subscriptionOptions: SubscriptionOptions?
)

/** A product as an offering presents it ("\$rc_annual", "\$rc_monthly", …). */
data class Package(
    val identifier: String,
    val offeringIdentifier: String,
    val product: StoreProduct
)

/** A set of packages shown together on a paywall. */
data class Offering(
    val identifier: String,
    val availablePackages: List<Package>
) {
    val annual: Package? get() = availablePackages.firstOrNull { it.identifier == ANNUAL_PACKAGE_ID }
    val monthly: Package? get() = availablePackages.firstOrNull { it.identifier == MONTHLY_PACKAGE_ID }

    companion object {
        const val ANNUAL_PACKAGE_ID = "\$rc_annual"
        const val MONTHLY_PACKAGE_ID = "\$rc_monthly"
    }
}

/** Every offering, and the one marked current. */
data class Offerings(
    val current: Offering?,
    val all: Map<String, Offering>
) {
    fun getOffering(identifier: String): Offering? = all[identifier]
}

/** What to buy, and from which screen. */
class PurchaseParams private constructor(val activity: Activity, val packageToPurchase: Package) {
    class Builder(private val activity: Activity, private val packageToPurchase: Package) {
        fun build(): PurchaseParams = PurchaseParams(activity, packageToPurchase)
    }
}

/** A completed store purchase. */
data class StoreTransaction(
    val orderId: String?,
    val productIds: List<String>,
    val storeUserID: String?
)

/** What a completed purchase answers. */
data class PurchaseResult(
    val storeTransaction: StoreTransaction,
    val customerInfo: CustomerInfo
)

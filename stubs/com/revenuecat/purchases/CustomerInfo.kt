/*
 * Stand-in for the RevenueCat purchases SDK's customer model (CustomerInfo, EntitlementInfos,
 * EntitlementInfo, SubscriptionInfo, PeriodType). Only the members the app reads. The stand-in
 * Purchases hands out a customer with no entitlement; a paid customer exists only where test code
 * builds one (see Purchases.customerInfoSetByTests).
 */
package com.revenuecat.purchases

import android.net.Uri
import java.util.Date

/** The phase of a subscription period. */
enum class PeriodType {
    NORMAL,
    INTRO,
    TRIAL,
    PREPAID
}

/** One entitlement (an access level such as the KeepSafe plan) and the subscription granting it. */
data class EntitlementInfo(
    val identifier: String,
    val isActive: Boolean,
    val willRenew: Boolean,
    val periodType: PeriodType,
    val productIdentifier: String,
    val productPlanIdentifier: String? = null,
    val expirationDate: Date? = null
)

/** The customer's entitlements by identifier, active or expired. */
data class EntitlementInfos(val all: Map<String, EntitlementInfo> = emptyMap()) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive }

    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

/** One subscription the customer holds or held. */
data class SubscriptionInfo(
    val productIdentifier: String,
    val productPlanIdentifier: String? = null,
    val isActive: Boolean = false
)

/** What RevenueCat knows about the current app user. */
data class CustomerInfo(
    val originalAppUserId: String,
    val entitlements: EntitlementInfos = EntitlementInfos(),
    val activeSubscriptions: Set<String> = emptySet(),
    val latestExpirationDate: Date? = null,
    val managementURL: Uri? = null,
    val subscriptionsByProductIdentifier: Map<String, SubscriptionInfo> = emptyMap()
)

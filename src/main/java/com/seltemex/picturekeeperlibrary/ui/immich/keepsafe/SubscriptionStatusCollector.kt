/*
 * Collects KeepSafe subscription status values for KeepSafePaywallFragment and logs a
 * paywall_converted analytics event the first time SUBSCRIBED arrives while the fragment is
 * eligible. The fragment's hasFiredConversionEvent flag is the shared state that keeps the event
 * to once per fragment. Every emitted value then calls the fragment's navigation check.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.os.Bundle
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.daysSincePkcAccountCreation
import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionStatusCollector(
  private val fragment: KeepSafePaywallFragment
) : FlowCollector<KeepSafeSubscriptionStatus> {

  override suspend fun emit(value: KeepSafeSubscriptionStatus) {
    if (!fragment.hasFiredConversionEvent &&
      fragment.wasEligibleForConversionAnalytics &&
      fragment.analyticsEntryPoint != null &&
      value == KeepSafeSubscriptionStatus.SUBSCRIBED
    ) {
      val params = Bundle().apply {
        putString("paywall_entry_point", fragment.analyticsEntryPoint!!.analyticsValue)
        fragment.analyticsPromoName?.let { putString("paywall_promo_applied", it) }
        // The signup-to-subscription day count is omitted when daysSincePkcAccountCreation()
        // returns null.
        daysSincePkcAccountCreation()?.let { putLong("days_from_signup_to_subscription", it) }
      }
      logAnalyticsEvent("paywall_converted", params)
      // Set only after logging, so later SUBSCRIBED emissions skip the event.
      fragment.hasFiredConversionEvent = true
    }
    // Called for every status value, not just SUBSCRIBED, so whether to navigate is decided inside
    // maybeNavigateToKeepSafeSubscriberFragment.
    fragment.maybeNavigateToKeepSafeSubscriberFragment()
  }
}

package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility

/**
 * The root screen of the KeepSafe tab in the bottom navigation: the subscriber home for a KeepSafe
 * subscriber, and the paywall for everyone else. The check is the one the KeepSafe screens use
 * themselves, the RevenueCat entitlement with the debug/sales-host mock applied, so a user whose
 * subscription is unknown yet (no customer info received) or lapsed gets the paywall. Both get
 * VISIBLE: the subscriber home then shows its large title and the bottom bar, and the paywall,
 * which hides the bar itself, hands VISIBLE on to the subscriber home it opens after a purchase.
 */
fun fetchKeepSafeTabRootFragment(): BaseFragment =
    if (RevenueCatRepository.fetchSubscriptionStatusIncludingMocking() == KeepSafeSubscriptionStatus.SUBSCRIBED) {
        KeepSafeSubscriberFragment.newInstance(BottomNavigationViewVisibility.VISIBLE)
    } else {
        KeepSafePaywallFragment.newInstance(BottomNavigationViewVisibility.VISIBLE)
    }

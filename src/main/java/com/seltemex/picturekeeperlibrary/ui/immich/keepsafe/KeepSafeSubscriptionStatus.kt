package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

/**
 * The status of the user's KeepSafe subscription.
 *
 * UNKNOWN: the subscription status has not been determined.
 *
 * NOT_SUBSCRIBED: the user does not have an active subscription.
 *
 * SUBSCRIBED: the user has an active subscription.
 */
public enum class KeepSafeSubscriptionStatus {
    /**
     * SubscriptionStatusNavigator ignores which value arrives, so every constant triggers the same
     * navigation check.
     */
    UNKNOWN,
    NOT_SUBSCRIBED,
    SUBSCRIBED,
}

/*
 * Flow collector that ignores the emitted status itself and calls the fragment's
 * subscriber-navigation check once per emission, with its default argument.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionStatusNavigator(
    private val fragment: KeepSafePaywallFragment
):
    FlowCollector<KeepSafeSubscriptionStatus> {
    override suspend fun emit(value: KeepSafeSubscriptionStatus) {
        fragment.maybeNavigateToKeepSafeSubscriberFragment()
    }
}

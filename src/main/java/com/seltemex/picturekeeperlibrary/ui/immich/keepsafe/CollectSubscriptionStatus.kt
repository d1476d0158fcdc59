package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import kotlinx.coroutines.CoroutineScope

/**
 * Launched separately by LaunchSubscriptionStatusCollection so its endless collection does not
 * block the caller.
 */
internal class CollectSubscriptionStatus(
    private val fragment: KeepSafePaywallFragment
):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Collecting a state flow never completes; each status update re-checks the navigation.
        RevenueCatRepository.subscriptionStatus.collect(SubscriptionStatusNavigator(fragment))
    }
}

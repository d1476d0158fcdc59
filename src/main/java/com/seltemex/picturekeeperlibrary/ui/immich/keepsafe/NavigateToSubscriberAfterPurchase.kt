/*
 * Suspending block that calls the paywall fragment's subscriber-navigation check with true; the
 * coroutine scope argument is unused.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import kotlinx.coroutines.CoroutineScope

internal class NavigateToSubscriberAfterPurchase(
    private val fragment: KeepSafePaywallFragment
):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.maybeNavigateToKeepSafeSubscriberFragment(true)
    }
}

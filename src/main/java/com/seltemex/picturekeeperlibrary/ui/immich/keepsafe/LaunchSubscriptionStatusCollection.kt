/*
 * Launches status collection in a new coroutine of the given scope, so invoke returns at once
 * rather than waiting for collection.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchSubscriptionStatusCollection(
    private val fragment: KeepSafePaywallFragment
):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(block = CollectSubscriptionStatus(fragment))
    }
}

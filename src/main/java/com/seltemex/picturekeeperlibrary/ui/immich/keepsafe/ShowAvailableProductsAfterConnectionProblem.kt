/*
 * Suspending block that has the paywall fragment display its available products; the scope
 * argument goes unused.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import kotlinx.coroutines.CoroutineScope

internal class ShowAvailableProductsAfterConnectionProblem(
    private val fragment: KeepSafePaywallFragment
):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.displayAvailableProducts()
    }
}

/*
 * Suspending block that hides the paywall fragment's progress view; the coroutine scope it
 * receives is not used.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import kotlinx.coroutines.CoroutineScope

internal class DismissProgressAfterPurchase(
    private val fragment: KeepSafePaywallFragment
):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.dismissProgressView()
    }
}

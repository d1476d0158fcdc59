/*
 * Suspending block that shows a long generic failure toast over the hosting activity;
 * requireActivity throws if the fragment is detached.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

internal class ShowPurchaseFailedToast(
    private val fragment: KeepSafePaywallFragment
):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(fragment.requireActivity(), "Something went wrong during purchasing", Toast.LENGTH_LONG).show()
    }
}

/*
 * Handles a failed purchase in one of three ways, checked in order: a user cancellation is only
 * logged, an already-owned item triggers a restore on the paywall fragment, and any other failure
 * logs the exception's code and messages and shows a long toast.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.widget.Toast

import com.revenuecat.purchases.PurchasesException
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope

internal class LogPurchaseFailure(
    private val userCancelled: Boolean,
    private val itemAlreadyOwned: Boolean,
    private val fragment: KeepSafePaywallFragment,
    private val purchasesException: PurchasesException
):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when {
            userCancelled -> logMessage("User cancelled the purchase before it completed")
            // Cancellation is checked first, so if both flags are true no restore happens.
            itemAlreadyOwned -> fragment.restoreAlreadyPurchasedSubscription()
            else -> {
                val code = purchasesException.code
                val message = purchasesException.message
                val underlyingErrorMessage = purchasesException.underlyingErrorMessage
                logMessage("Failed to perform purchase in RevenueCat with error code: $code, message: $message, and underlyingErrorMessage: $underlyingErrorMessage")
                // requireActivity throws if the fragment is detached when this runs.
                Toast.makeText(
                    fragment.requireActivity(),
                    "Something went wrong during the purchasing process",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}

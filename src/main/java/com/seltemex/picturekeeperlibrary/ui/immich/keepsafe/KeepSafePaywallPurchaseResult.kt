/*
 * Handles a failed purchase reported to KeepSafePaywallFragment: logs a user cancellation, passes
 * an already-owned item to restoreAlreadyPurchasedSubscription, and otherwise logs the RevenueCat
 * error and shows a toast. Afterward, a separate check may log a paywall_purchase_failed analytics
 * event using the fragment's entry point and promo name.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.os.Bundle
import android.widget.Toast
import com.revenuecat.purchases.PurchasesException
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

internal fun KeepSafePaywallFragment.reportPurchaseResult(
  userCancelled: Boolean,
  itemAlreadyOwned: Boolean,
  purchasesException: PurchasesException
) {
  // Cancellation is checked first, so a result that is both cancelled and already owned only logs
  // and does not trigger a restore.
  when {
    userCancelled ->
      logMessage("User cancelled the purchase before it completed")

    itemAlreadyOwned ->
      restoreAlreadyPurchasedSubscription()

    else -> {
      val code = purchasesException.code
      val message = purchasesException.message
      val underlyingErrorMessage = purchasesException.underlyingErrorMessage
      logMessage(
        "Failed to perform purchase in RevenueCat with error code: $code, " +
          "message: $message, and underlyingErrorMessage: $underlyingErrorMessage"
      )
      Toast.makeText(
        requireActivity(),
        "Something went wrong during the purchasing process",
        Toast.LENGTH_LONG
      ).show()
    }
  }

  // Already-owned results are left out because they go to the restore path; cancellations still
  // count and report the exception code's enum name as the failure reason.
  if (wasEligibleForConversionAnalytics && analyticsEntryPoint != null && !itemAlreadyOwned) {
    val params = Bundle().apply {
      putString("paywall_entry_point", analyticsEntryPoint!!.analyticsValue)
      analyticsPromoName?.let { putString("paywall_promo_applied", it) }
      putString("purchase_failure_reason", purchasesException.code.name)
    }
    logAnalyticsEvent("paywall_purchase_failed", params)
  }
}

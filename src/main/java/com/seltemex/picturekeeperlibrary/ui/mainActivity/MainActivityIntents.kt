/*
 * MainActivity's handling of the intents other parts of the app forward to it: files shared from
 * another app (ShareReceiverActivity), a web-purchase redemption link
 * (RevenueCatRedemptionTrampolineActivity) and a tap on the KeepSafe download notification
 * (ImmichBackgroundDownloadService). MainActivity calls handleForwardedIntent from onCreate and
 * onNewIntent, since a running MainActivity receives them through onNewIntent (SINGLE_TOP).
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichBackgroundDownloadService
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository.WebPurchaseRedemptionOutcome
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.launch

private const val MAIN_ACTIVITY_INTENTS_TAG = "MainActivityIntents"

/**
 * The extra ImmichBackgroundDownloadService puts on the intent of its notification's "Open"
 * action; maybeHandleNotificationTappedIntent reads it too.
 */
private const val EXTRA_SHOW_IMMICH_DOWNLOAD_INFO_DIALOG = "showImmichDownloadInfoDialog"

/**
 * Hands [intent] to the one handler it is meant for. Returns false when it is none of the
 * forwarded intents (a plain launch, a USB attach), which MainActivity handles as before.
 */
fun MainActivity.handleForwardedIntent(intent: Intent): Boolean =
    onBackupShareIntent(intent) || handleRedemptionIntent(intent) || handleNotificationTapIntent(intent)

/**
 * Redeems the web purchase of a redemption link, which RevenueCatRedemptionTrampolineActivity
 * forwards as ACTION_VIEW with the link as data, and tells the user the outcome. A success turns
 * KeepSafe on through RevenueCatRepository's subscription status.
 */
fun MainActivity.handleRedemptionIntent(intent: Intent): Boolean {
    if (intent.action != Intent.ACTION_VIEW) return false
    val redemptionUrl = intent.data?.toString() ?: return false
    // Handled once: a recreated activity gets the same intent back and must not redeem again.
    intent.action = null
    intent.data = null
    logMessage(MAIN_ACTIVITY_INTENTS_TAG, "Redemption link received")

    lifecycleScope.launch {
        // The SDK is configured for a signed-in user only (a no-op when it already is); a link
        // opened before sign-in can't be tied to an account.
        RevenueCatRepository.configureRevenueCat()
        if (!RevenueCatRepository.isConfigured.value) {
            showAlertDialog {
                setTitle(getString(R.string.redemption_sign_in_first_title))
                setMessage(getString(R.string.redemption_sign_in_first_message))
                setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
            }
            return@launch
        }

        showProgressDialogWithMessage(getString(R.string.redemption_in_progress))
        val outcome = RevenueCatRepository.redeemWebPurchase(redemptionUrl)
        dismissProgressDialog()

        val (title, message) = when (outcome) {
            WebPurchaseRedemptionOutcome.Success ->
                getString(R.string.redemption_success_title) to getString(R.string.redemption_success_message)
            is WebPurchaseRedemptionOutcome.Expired ->
                // RevenueCat mails a fresh link to the purchase's address, shown here obfuscated.
                getString(R.string.redemption_expired_title) to getString(R.string.redemption_expired_message, outcome.obfuscatedEmail)
            WebPurchaseRedemptionOutcome.InvalidToken ->
                getString(R.string.redemption_invalid_title) to getString(R.string.redemption_invalid_message)
            WebPurchaseRedemptionOutcome.PurchaseBelongsToOtherUser ->
                getString(R.string.redemption_other_user_title) to getString(R.string.redemption_other_user_message)
            is WebPurchaseRedemptionOutcome.Error ->
                getString(R.string.redemption_error_title) to getString(R.string.redemption_error_message, outcome.message)
        }
        showAlertDialog {
            setTitle(title)
            setMessage(message)
            setPositiveButton(getString(R.string.common_ok)) { _, _ -> }
        }
    }
    return true
}

/**
 * A tap on the KeepSafe download notification's "Open" action: shows the download's progress or
 * outcome, as the notification's intent carries it. Other notification taps (the upload
 * notification) only bring the app forward and aren't handled here.
 */
fun MainActivity.handleNotificationTapIntent(intent: Intent): Boolean {
    if (!intent.getBooleanExtra(EXTRA_SHOW_IMMICH_DOWNLOAD_INFO_DIALOG, false)) return false
    ImmichBackgroundDownloadService.instance.maybeHandleNotificationTappedIntent(this, intent)
    // Handled once, as above.
    intent.removeExtra(EXTRA_SHOW_IMMICH_DOWNLOAD_INFO_DIALOG)
    return true
}

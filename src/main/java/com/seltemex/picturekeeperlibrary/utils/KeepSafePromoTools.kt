package com.seltemex.picturekeeperlibrary.utils

import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ApplyPromoCodeData
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ApplyPromoCodeRequest
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
 * KeepSafe promotions. A promo has a name, which the company's API knows, and the numeric code a
 * user types in the customer center. The API decides whether the promo applies to the account;
 * only a promo it accepts is recorded in prefs.promoNamesApplied, which picks the paywall's
 * offering.
 */

/**
 * [numericCode] is the six-digit code handed to users for the promo. An empty code matches no
 * input (the customer center accepts six digits only), so such a promo can't be typed in.
 */
data class KeepSafePromo(
    val name: String,
    val numericCode: String
)

/**
 * The promos the app knows. "KEEPSAFE_0826" is the email promo the paywall looks up by name, so it
 * must stay in the list. Its code is given out by the company with each campaign and is not part
 * of the app, so it is left empty here.
 */
val KEEPSAFE_PROMOS: List<KeepSafePromo> = listOf(
    KeepSafePromo(name = "KEEPSAFE_0826", numericCode = "")
)

/**
 * Promo names that stand for a redemption of the one-year-free plan: when prefs.promoNamesApplied
 * holds one, the paywall offers that plan, unless the account redeemed it before (which
 * RevenueCatRepository checks by the same plan identifier).
 */
val KEEPSAFE_REDEMPTION_PRODUCT_IDENTIFIERS: Set<String> = setOf("yearly-autorenewing-1-year-free")

/**
 * Asks the company's API to apply the promo [promoName] to the signed-in account, in [scope] so it
 * ends with the screen that started it. When the API answers "success" the name is added to
 * prefs.promoNamesApplied; any other answer or a failed request leaves prefs as they were and is
 * logged.
 */
fun applyPromoCodeForKeepSafe(scope: CoroutineScope, promoName: String) {
    scope.launch(Dispatchers.IO) {
        try {
            val response = PkcApiService.moshiPkcApiService.applyPromoCode(
                ApplyPromoCodeRequest(
                    token = prefs.userToken,
                    data = ApplyPromoCodeData(promo = promoName)
                )
            )
            val body = response.body()
            if (response.isSuccessful && body?.status.equals("success", ignoreCase = true)) {
                prefs.promoNamesApplied = prefs.promoNamesApplied + promoName
                logMessage("KeepSafePromo", "Promo $promoName applied")
            } else {
                logMessage(
                    "KeepSafePromo",
                    "Promo $promoName was not applied: httpStatusCode: ${response.code()}, " +
                            "status: ${body?.status}, message: ${body?.message}"
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logMessage("KeepSafePromo", "Applying promo $promoName failed: ${e.stackTraceToString()}")
        }
    }
}

/*
 * Stand-in for the RevenueCat purchases SDK's errors (PurchasesError, PurchasesErrorCode,
 * PurchasesException). Billing can't be had here, so the stand-in Purchases answers every purchase
 * with one of these errors. Only the members the app calls.
 */
package com.revenuecat.purchases

/** The kinds of failure the app tells apart; [description] is the SDK's plain message. */
enum class PurchasesErrorCode(val description: String) {
    PurchaseCancelledError("The purchase was cancelled."),
    ProductAlreadyPurchasedError("This product is already active for the user."),
    PurchaseNotAllowedError("The device or user is not allowed to make the purchase."),
    StoreProblemError("There was a problem with the store.")
}

/** An error as the SDK reports it to callbacks. */
class PurchasesError(
    val code: PurchasesErrorCode,
    val underlyingErrorMessage: String? = null
) {
    val message: String = code.description

    override fun toString(): String =
        "PurchasesError(code=$code, underlyingErrorMessage=$underlyingErrorMessage, message='$message')"
}

/** What the suspend (await…) forms throw instead of calling an error callback. */
open class PurchasesException(val error: PurchasesError) : Exception() {
    val code: PurchasesErrorCode get() = error.code
    val underlyingErrorMessage: String? get() = error.underlyingErrorMessage
    override val message: String get() = error.message
}

/*
 * Stand-in for the RevenueCat purchases SDK's RedeemWebPurchaseListener: the outcome of redeeming
 * a purchase made on the web, delivered on the main thread.
 */
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError

interface RedeemWebPurchaseListener {
    fun handleResult(result: Result)

    sealed class Result {
        data class Success(val customerInfo: CustomerInfo) : Result()
        data class Error(val error: PurchasesError) : Result()
        object InvalidToken : Result()
        data class Expired(val obfuscatedEmail: String) : Result()
        object PurchaseBelongsToOtherUser : Result()
    }
}

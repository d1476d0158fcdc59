/*
 * Stand-in for the RevenueCat purchases SDK's UpdatedCustomerInfoListener: told, on the main
 * thread, each time the customer's info changes.
 */
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.CustomerInfo

fun interface UpdatedCustomerInfoListener {
    fun onReceived(customerInfo: CustomerInfo)
}

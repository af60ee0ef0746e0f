// Stand-in for the Play account's purchases: what the billing stand-in has sold. Only a test's own call to
// approveNextPurchase lets the next purchase flow of that product go through.
package com.android.billingclient.api

import java.util.UUID

object BillingStandIn {

    private val approved = mutableSetOf<String>()
    private val purchases = mutableListOf<Purchase>()

    @JvmStatic
    @Synchronized
    fun approveNextPurchase(productId: String) {
        approved.add(productId)
    }

    /** Forgets approvals and purchases. */
    @JvmStatic
    @Synchronized
    fun reset() {
        approved.clear()
        purchases.clear()
    }

    @Synchronized
    internal fun takeApproval(productId: String) = approved.remove(productId)

    @Synchronized
    internal fun buy(productId: String): Purchase =
        Purchase("GPA.${purchases.size + 1}", listOf(productId), UUID.randomUUID().toString()).also { purchases.add(it) }

    @Synchronized
    internal fun owned(): List<Purchase> = purchases.toList()
}

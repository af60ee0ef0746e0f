// Stand-in for Play Billing's result and product classes: BillingResult, Purchase, ProductDetails,
// QueryProductDetailsResult and SkuDetails, as the billing stand-in fills them.
package com.android.billingclient.api

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "")

class Purchase internal constructor(val orderId: String, val products: List<String>, val purchaseToken: String) {

    /** Every purchase the stand-in makes is complete. */
    val purchaseState: Int = PurchaseState.PURCHASED

    var isAcknowledged: Boolean = false
        internal set

    val skus: ArrayList<String>
        get() = ArrayList(products)

    object PurchaseState {
        const val PURCHASED = 1
    }
}

/**
 * Holds only the id; the library's ProductDetails also carries title, description and offer
 * details.
 */
class ProductDetails internal constructor(val productId: String)

class QueryProductDetailsResult internal constructor(val productDetailsList: List<ProductDetails>)

class SkuDetails internal constructor(val sku: String)

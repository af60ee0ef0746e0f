// Stand-in for Play Billing's BillingClient: a billing service that answers unpaid. A purchase flow ends without a
// purchase (USER_CANCELED) unless a test called BillingStandIn.approveNextPurchase for that product.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    private val mainThread = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        // Setup always reports OK and onBillingServiceDisconnected is never called. The library
        // reports an error such as SERVICE_UNAVAILABLE when Play cannot be reached.
        mainThread.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /** Every product asked for is offered. */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.productList.map { ProductDetails(it.productId) }
        mainThread.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), QueryProductDetailsResult(details)) }
    }

    /** The flow starts (OK); its outcome reaches the PurchasesUpdatedListener. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val productId = params.productId
        val owned = BillingStandIn.owned().any { productId in it.products }
        val purchase = if (!owned && BillingStandIn.takeApproval(productId)) BillingStandIn.buy(productId) else null
        val result = when {
            owned -> BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item já adquirido")
            purchase != null -> BillingResult(BillingResponseCode.OK)
            else -> BillingResult(BillingResponseCode.USER_CANCELED, "Compra não realizada")
        }
        mainThread.post { listener?.onPurchasesUpdated(result, purchase?.let { mutableListOf(it) }) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // Types other than INAPP list nothing, where the library lists owned subscriptions for
        // SUBS.
        val purchases = if (params.productType == ProductType.INAPP) BillingStandIn.owned().toMutableList() else mutableListOf()
        mainThread.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = BillingStandIn.owned().find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        val result = if (purchase != null) BillingResult(BillingResponseCode.OK) else BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Compra não encontrada")
        mainThread.post { listener.onAcknowledgePurchaseResponse(result) }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases(params: PendingPurchasesParams) = this

        /**
         * Builds without a listener, and purchase results are then dropped; the library throws
         * IllegalArgumentException when no listener is set.
         */
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsResult: QueryProductDetailsResult)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

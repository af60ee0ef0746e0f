/*
 * A plain holder in which callers fill whichever fields apply. productDetailsList and success are
 * read-only aliases of productDetails and message, and nothing enforces that only one field is
 * set.
 */
package br.com.ralrilia.reader.model

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

/**
 * Billing event for the product page: product details, a success message or an error message.
 */
data class PurchaseResult(
    val productDetails: List<ProductDetails>? = null,
    val message: String? = null,
    val error: String? = null,
    val skuDetailsList: List<SkuDetails>? = null
) {
    val productDetailsList: List<ProductDetails>? get() = productDetails
    val success: String? get() = message
}

/*
 * Closed set of actions a button can trigger.
 */
package br.com.ralrilia.reader.ui

import com.android.billingclient.api.ProductDetails

sealed class ButtonAction {
    data object Download : ButtonAction()
    data object Open : ButtonAction()
    data object Free : ButtonAction()
    /**
     * Product details list may be null.
     */
    data class Purchase(val productDetails: List<ProductDetails>?) : ButtonAction()
}

/*
 * Publishes the queried product details both as state and inside a purchase event, so observers of
 * either see the same list.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.PurchaseResult
import com.android.billingclient.api.QueryProductDetailsResult

fun ProductViewModel.queryProductDetailsSuccess(productDetailsList: QueryProductDetailsResult) {
    _productDetails.value = productDetailsList.productDetailsList
    _eventClient.value = PurchaseResult(productDetails = productDetailsList.productDetailsList)
}

/*
 * On a failed product query, clears the product details to an empty list and posts an error event.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.PurchaseResult

fun ProductViewModel.queryProductDetailsFailure() {
    _productDetails.value = emptyList()
    _eventClient.value = PurchaseResult(error ="Erro ao coletar informação do produto" )
}

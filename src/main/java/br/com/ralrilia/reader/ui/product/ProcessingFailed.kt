package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.PurchaseResult

/**
 * Chamado em acknowledgePurchase quando houver erro ao processar a compra.
 */
fun ProductViewModel.processingFailed() {
    // This text differs from acknowledgeFailed, so the two failure stages stay distinguishable.
    _eventClient.value = PurchaseResult(
        error = "Erro ao processar compra"
    )
}

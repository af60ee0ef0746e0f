package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.PurchaseResult

/**
 * Chamado em acknowledgePurchase quando houver erro ao confirmar a compra.
 */
fun ProductViewModel.acknowledgeFailed() {
    // Assigning value replaces any earlier event rather than queuing it.
    _eventClient.value = PurchaseResult(
        error = "Erro ao confirmar compra"
    )
}

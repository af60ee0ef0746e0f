package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.PurchaseResult

/**
 * Chamado em acknowledgePurchase para informar que a compra está sendo registrada na biblioteca.
 */
fun ProductViewModel.acknowledgeSuccess() {
    // Only message is given here, while the failure paths pass error instead.
    _eventClient.value = PurchaseResult(
        message = "Informando a Biblioteca sobre a compra e atualizando"
    )
}

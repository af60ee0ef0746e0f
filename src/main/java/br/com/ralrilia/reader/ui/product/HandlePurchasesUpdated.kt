package br.com.ralrilia.reader.ui.product

/**
 * Chamado quando o BillingClient informa uma atualização nas compras:
 * reprocessa a compra existente do livro atual.
 */
suspend fun ProductViewModel.handlePurchasesUpdated() {
    // Takes no purchase data and rechecks only the book the view model currently holds.
    handleExistingPurchase(book)
}

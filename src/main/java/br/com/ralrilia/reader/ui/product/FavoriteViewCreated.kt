/*
 * Extension on ProductViewModel that pushes a favorite flag to observers through _eventView.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.ViewResult

fun ProductViewModel.favoriteViewCreated(state: Boolean) {
    // Publishes a fresh ViewResult in which only the favorite flag is set.
    _eventView.value = ViewResult(boolean = state)
}

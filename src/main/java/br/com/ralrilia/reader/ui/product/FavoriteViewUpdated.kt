/*
 * Extension that replaces _eventView's value, so observers receive the new favorite flag.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.ViewResult

fun ProductViewModel.favoriteViewUpdated(state: Boolean) {
    // Behaves the same as favoriteViewCreated, publishing the flag as a new ViewResult.
    _eventView.value = ViewResult(boolean = state)
}

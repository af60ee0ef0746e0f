package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.ViewResult

fun ProductViewModel.favoriteViewUpdate2(state: Boolean) {
    // Behaves the same as favoriteViewUpdate1, publishing the flag as a new ViewResult.
    _eventView.value = ViewResult(boolean = state)
}

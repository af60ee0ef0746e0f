package br.com.ralrilia.reader.ui.search

import androidx.compose.foundation.text.input.TextFieldState

/**
 * Substitui o texto do campo pela consulta escolhida e dispara a busca.
 */
private class SearchQuerySubmit(
    private val textFieldState: TextFieldState,
    private val onSearch: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(query: String) {
        // Replaces everything from 0 to the current length, so an empty field works too.
        textFieldState.edit {
            replace(0, length, query)
        }
        onSearch(query)
    }
}

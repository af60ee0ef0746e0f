/*
 * Renders the search-history row at a given index as a SearchHistoryItem. The search callback is
 * built from the shared TextFieldState and onSearch. The remove callback is built from the view
 * model.
 */
package br.com.ralrilia.reader.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import br.com.ralrilia.reader.model.SearchItem

class SearchHistoryItemContent(
    val items: List<SearchItem>,
    val onSearch: (String) -> Unit,
    val viewModel: SearchViewModel,
    val textFieldState: TextFieldState
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index is outside items. The scope argument is not read.
        val item = items[index]
        // The callbacks are remembered, so they are rebuilt only when onSearch or viewModel
        // changes, not on every recomposition.
        SearchHistoryItem(
            query = item,
            onSearch = remember(onSearch) { searchHistoryOnSearch(textFieldState, onSearch) },
            onRemove = remember(viewModel) { searchHistoryOnRemove(viewModel) }
        )
    }
}

package br.com.ralrilia.reader.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.SearchTopBarActions(textFieldState: TextFieldState, onBackPressed: () -> Unit, focusManager: FocusManager, onSearch: (String) -> Unit, viewModel: SearchViewModel) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackPressed) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Voltar"
            )
        }

        // Keyed on all three captured values, so a new focus manager, callback or view model
        // rebuilds the lambda instead of calling an outdated one.
        val onActualSearch = remember(focusManager, onSearch, viewModel) {
            { query: String ->
                focusManager.clearFocus()
                // Focus is cleared before the search runs, and history is recorded only after
                // onSearch returns, so an exception there skips the history entry.
                onSearch(query)
                viewModel.addToSearchHistory(query)
            }
        }
        // Only an emptied query clears results; other edits do nothing until a search is
        // submitted.
        val onQueryChange = remember(viewModel) {
            { query: String ->
                if (query.isEmpty()) viewModel.clearSearchResults()
            }
        }
        SimpleSearchBar(
            state = textFieldState,
            modifier = Modifier.weight(1f),
            onSearch = onActualSearch,
            onQueryChange = onQueryChange
        )
    }
}

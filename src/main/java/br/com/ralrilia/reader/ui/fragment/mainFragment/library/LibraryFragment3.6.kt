package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readSelectedCategory(state: MutableState<Category2?>): Category2? =
    state.value

private fun readSelectedBook(state: MutableState<Book2?>): Book2? = state.value

internal fun updateBookAlpha(
    map: SnapshotStateMap<String, Float>,
    bookId: String,
    alpha: Float
) {
    // Replaces any earlier alpha for this id, and readers of the snapshot map see the change.
    map[bookId] = alpha
}

// Hides the sheet and clears the selected book and category.
private fun resetFavoritesSelection(
    scope: CoroutineScope,
    sheetState: SheetState,
    selectedBook: MutableState<Book2?>,
    selectedCategory: MutableState<Category2?>
) {
    // hide() suspends, so it is launched; the book and category are cleared at once, before the
    // sheet finishes hiding.
    scope.launch { sheetState.hide() }
    setSelectedBook(selectedBook, null)
    setSelectedCategory(selectedCategory, null)
}

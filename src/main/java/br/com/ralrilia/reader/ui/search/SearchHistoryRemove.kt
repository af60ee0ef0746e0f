package br.com.ralrilia.reader.ui.search

/**
 * Callable that forwards a chosen history entry to the view model for removal.
 */
private class SearchHistoryRemove(
    private val viewModel: SearchViewModel
) : (String) -> Unit {
    override fun invoke(item: String) {
        viewModel.removeFromSearchHistory(item)
    }
}

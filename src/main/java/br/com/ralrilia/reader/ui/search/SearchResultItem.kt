package br.com.ralrilia.reader.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.ralrilia.reader.model.Book2

/**
 * Desenha o livro na posição indicada da lista.
 */
private class SearchResultItem(
    private val items: List<Book2>
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items; the book at that position goes to BookItem.
        val book = items[index]
        BookItem(book = book)
    }
}

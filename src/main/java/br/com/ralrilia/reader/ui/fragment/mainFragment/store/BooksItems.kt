/*
 * Shows a category's books as a horizontal row, handing each book and its category to BookItem.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2

// Fora do build: outra versão de BooksItems, que recebe os livros já filtrados; a CategoryItem do
// StoreFragment4.kt chama a que filtra pela categoria.

/**
 * One BookItem per book in list order; with no keys, items are tracked by position.
 */
@Composable
fun BooksItems(
    booksInCategory: List<Book2>,
    category: Category2
) {
    // LazyRow composes only the visible items; an empty list renders an empty row.
    LazyRow {
        items(booksInCategory) { book ->
            BookItem(book, category)
        }
    }
}

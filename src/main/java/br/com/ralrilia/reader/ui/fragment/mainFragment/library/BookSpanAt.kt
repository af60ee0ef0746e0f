/*
 * Turns a span function for each book into the index-based form that a lazy grid span callback
 * takes, passing the grid scope through unchanged; the index must be within items.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import br.com.ralrilia.reader.model.Book2

class BookSpanAt(
    private val span: (LazyGridItemSpanScope, Book2) -> GridItemSpan,
    private val items: List<Book2>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}

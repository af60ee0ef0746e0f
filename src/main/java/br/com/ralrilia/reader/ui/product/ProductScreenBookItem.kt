/*
 * Wraps one Book2 as a lazy-list item whose content is drawn by HorizontalPagerSample for that
 * book.
 */
package br.com.ralrilia.reader.ui.product

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import br.com.ralrilia.reader.model.Book2

class ProductScreenBookItem(
    private val book: Book2
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun LazyItemScope.Content() {
        HorizontalPagerSample(book)
    }
}

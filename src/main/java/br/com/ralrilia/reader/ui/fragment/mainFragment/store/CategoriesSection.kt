/*
 * Adds the store's categories block to a lazy list as one item, forwarding the result's categories
 * and full book list to the composable overload.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import androidx.compose.foundation.lazy.LazyListScope
import br.com.ralrilia.reader.model.StoreResult

fun LazyListScope.CategoriesSection(storeState: StoreResult?) {
    item {
        // Missing categories or books become empty lists, so the section still renders.
        val categories = storeState?.category2 ?: emptyList()
        val allBooks = storeState?.bookAll ?: emptyList()
        CategoriesSection(
            categories = categories,
            books = allBooks
        )
    }
}

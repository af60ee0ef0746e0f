/*
 * Draws the book's author as a lazy list item. The class is a composable function taking the item
 * scope, so an instance can be built once with the book and invoked wherever item content is
 * expected.
 */
package br.com.ralrilia.reader.ui.product

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import br.com.ralrilia.reader.model.Book2

class ProductScreenAuthorItem(
    private val book: Book2
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // A null author shows as empty text. fillMaxWidth lets TextAlign.Center centre the name
        // across the row.
        Text(
            text = book.author ?: "",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
    }

}

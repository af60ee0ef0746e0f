/*
 * Draws the book cover as a lazy list item: a spacer, then an AsyncImage fetched from
 * book.coverImage at a fixed size. The class is a composable function on the item scope, so one
 * instance per book can be passed as item content.
 */
package br.com.ralrilia.reader.ui.product

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.model.Book2
import coil.compose.AsyncImage

class ProductScreenCoverItem(
    private val book: Book2
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // 15 dp gap above the cover.
        Spacer(modifier = Modifier.height(15.dp))
        // The placeholder drawable covers both loading and failure. A missing or unloadable cover
        // still shows an image at the fixed 241 by 357 dp size.
        AsyncImage(
            model = book.coverImage,
            contentDescription = "Capa do livro",
            modifier = Modifier.width(241.dp).height(357.dp),
            placeholder = painterResource(R.drawable.placeholder),
            error = painterResource(R.drawable.placeholder)
        )
    }
}

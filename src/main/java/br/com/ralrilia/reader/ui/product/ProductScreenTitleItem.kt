/*
 * Draws a book's title as one LazyColumn item: a fixed gap, then the title centred in bold 20 sp
 * text. The class is itself the item's content function, so an instance built with a Book2 can be
 * passed wherever a function taking a LazyItemScope is expected.
 */
package br.com.ralrilia.reader.ui.product

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.ralrilia.reader.model.Book2

/**
 * One LazyColumn item. The item scope is accepted only to fit the item-content signature and is
 * not read.
 */
class ProductScreenTitleItem(
    private val book: Book2
) : @Composable (LazyItemScope) -> Unit {

    /**
     * Reads book.title on every recomposition. The book is fixed for the life of the instance, so
     * showing a different title needs a new instance.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // 24 dp gap between the item above and the title.
        Spacer(modifier = Modifier.height(24.dp))
        // Horizontal padding keeps long centred titles off the screen edges when they wrap.
        Text(
            text = book.title,
            modifier = Modifier.padding(horizontal = 16.dp),
            textAlign = TextAlign.Center,
            style = TextStyle(
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }

}

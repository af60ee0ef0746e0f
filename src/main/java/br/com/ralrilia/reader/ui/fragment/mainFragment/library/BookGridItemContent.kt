/*
 * Renders one lazy grid cell for the book at a given index and wires two callbacks into BookItem.
 * The first callback hands the book to viewModel.handleBookItemClick, together with its position
 * in the current booksState list and a mutable copy of the categories. The second callback stores
 * the book and category in the selected-state holders and then opens the bottom sheet. The
 * constructor captures the list, the state holders and the scope once, and invoke runs for each
 * index during composition.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
class BookGridItemContent(
    private val items: List<Book2>,
    private val context: Context,
    private val viewModel: LibraryViewModel,
    private val booksState: State<List<Book2>>,
    private val categoriesState: State<List<Category2>>,
    private val coroutineScope: CoroutineScope,
    private val bottomSheetState: SheetState,
    private val bookAlphas: SnapshotStateMap<String, Float>,
    private val selectedBookState: MutableState<Book2>,
    private val selectedCategoryState: MutableState<Category2>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val itemBook = items[index]
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        val path = Utils.getPath(context as AppCompatActivity, itemBook.id)
        // This is checked once per composition and captured by the first callback, so a file
        // created later is only seen after recomposition.
        val bookExists = Utils.fileExists(path)
        val categories = bookCategoriesOf(categoriesState)
        // indexOf searches the current booksState list rather than items, so the result can differ
        // from index, and it is -1 when the book is absent.
        BookItem(itemBook, categories, { book, category ->
            viewModel.handleBookItemClick(
                book, 
                booksOf(booksState).indexOf(book), 
                bookCategoriesOf(categoriesState).toMutableList(), 
                View(context), 
                context
            )
            if (!bookExists) updateBookAlpha(bookAlphas, book.id, 1f)
        }, { book, category ->
            setSelectedBook(selectedBookState, book)
            setSelectedCategory(selectedCategoryState, category)
            // show() suspends, so it runs in a coroutine; the selection is written before the
            // sheet opens.
            coroutineScope.launch {
                bottomSheetState.show()
            }
        }, viewModel)
    }
}

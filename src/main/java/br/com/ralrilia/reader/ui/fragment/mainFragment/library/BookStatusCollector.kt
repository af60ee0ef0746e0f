/*
 * A FlowCollector for book status updates. For each emitted Book2 it checks whether the book's
 * file exists on the device and writes that book's alpha, 1 or 0.3, into the caller's Compose
 * state map. It then asks the view model to reload through getAll. The map belongs to the
 * composable that passes it in, and this class only writes to it.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.snapshots.SnapshotStateMap
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.util.Utils
import kotlinx.coroutines.flow.FlowCollector

class BookStatusCollector(
    private val context: Context,
    private val viewModel: LibraryViewModel,
    private val bookAlphas: SnapshotStateMap<String, Float>
) : FlowCollector<Book2> {
    override suspend fun emit(book: Book2) {
        // The context must be an AppCompatActivity; the cast throws otherwise.
        val path = Utils.getPath(context as AppCompatActivity, book.id)
        val bookExists = Utils.fileExists(path)
        // Books without a local file are shown dimmed
        updateBookAlpha(bookAlphas, book.id, if (bookExists) 1f else 0.3f)
        // Called once per emitted book, after that book's alpha is updated.
        viewModel.getAll()
    }
}

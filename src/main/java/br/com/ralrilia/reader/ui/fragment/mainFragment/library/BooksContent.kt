/*
 * Compose screen for the library's books. It collects books, categories and the loading flag from
 * LibraryViewModel, then shows a loading view, an empty message or a three-column grid. A
 * remembered map of per-book alphas dims books whose file is not on the device. Three things write
 * that map: an effect that rechecks every book when the list changes, a collector of single-book
 * status events, and the options sheet. A tap opens a downloaded book. A long press downloads a
 * missing book, reports an up-to-date one, or opens a sheet offering delete, refresh or cancel.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.OptIn

// Fora do build: a lista de livros de outra versão do app (BookGridItem com cpbKey,
// loadAllBooksAndCategories, Utils.open_book/delete_book, Book2.categoria_ids não existem aqui).
// Na LibraryFragment3 a BookList ocupa o lugar dela, com a BottomSheetContent e o updateBookAlpha de lá.

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BooksContent(viewModel: LibraryViewModel) {
    // Reading these delegated states subscribes this composable, so every new emission of books,
    // categories or isLoading recomposes it.
    val books by viewModel.booksState.collectAsState()
    val categories by viewModel.categoriesState.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    val context = LocalContext.current
    // Alphas are keyed by book id and kept across recompositions.
    val bookAlphas = remember { mutableStateMapOf<String, Float>() }
    // The book and category selection drives the sheet. Both must be non-null for the sheet to
    // show, and they are always cleared together.
    val selectedBook = remember { mutableStateOf<Book2?>(null) }
    val selectedCategory = remember { mutableStateOf<Category2?>(null) }
    // The sheet state and coroutine scope are remembered across recompositions. show and hide
    // suspend, so click handlers launch them in this scope, which is cancelled when the composable
    // leaves composition.
    val bottomSheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()

    // Efeito para atualizar as transparências dos livros quando eles mudam
    LaunchedEffect(books) {
        // Keyed on books, so a new list cancels any running pass and starts over. Every book gets
        // an entry: 1f when its file exists and 0.3f when it does not.
        books.forEach { book ->
            val path = Utils.getPath(context as AppCompatActivity, book.id)
            val isOk = Utils.fileExists(path)
            updateBookAlpha(bookAlphas, book.id, if (isOk) 1f else 0.3f)
        }
    }

    // Efeito para escutar mudanças de status de livros
    LaunchedEffect(Unit) {
        // If productViewModel or bookStatusChanged is null, nothing is collected and the effect
        // ends. Otherwise it collects for as long as this composable stays composed.
        viewModel.productViewModel?.bookStatusChanged?.collect { updatedBook ->
            val path = Utils.getPath(context as AppCompatActivity, updatedBook.id)
            // Uses the same dimming rule as the books effect: 1f for a file on the device, 0.3f
            // otherwise.
            val alpha = if (Utils.fileExists(path)) 1f else 0.3f
            updateBookAlpha(bookAlphas, updatedBook.id, alpha)
            // A reload happens only when the book's file now exists. The reload gives a new books
            // list, which reruns the alpha effect above.
            if (alpha == 1f) {
                Log.d("LibraryFragment3", "Status atualizado para: ${updatedBook.id}")
                Toast.makeText(context, "Atualização da Biblioteca Concluída", Toast.LENGTH_LONG).show()
                // Runs once for every status event whose file exists, so several events in a row
                // trigger several reloads.
                viewModel.loadAllBooksAndCategories()
            }
        }
    }

    // Loading takes precedence over the empty check, so the empty message shows only once loading
    // has ended with no books.
    Box(modifier = Modifier.fillMaxSize()) {
        if (isLoading) {
            LoadingScreen()
        } else if (books.isEmpty()) {
            Text("Nenhum livro encontrado", modifier = Modifier.align(Alignment.Center).padding(16.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
        } else {
            // Three fixed columns, so for example 10 books fill four rows, with one book in the
            // last row.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each tile reads its alpha from the map and defaults to 1f until an effect has
                // checked that book's file, so a tile composed before the check is not dimmed.
                items(books) { book ->
                    BookGridItem(
                        book = book,
                        alpha = bookAlphas[book.id] ?: 1f,
                        cpbKey = viewModel.cpbKey,
                        onLongClick = {
                            val bookCategories = categories.filter { it.id in book.categoria_ids }
                            when {
                                // The checks are ordered. A missing file starts a download into
                                // the first matching category, and does nothing if there is none.
                                // An up-to-date book shows a toast. Anything else opens the
                                // options sheet.
                                !Utils.fileExists(Utils.getPath(context, book.id)) -> {
                                    // The download runs in the screen's scope. If productViewModel
                                    // is null, the safe call skips it without any message.
                                    scope.launch { bookCategories.firstOrNull()?.let { viewModel.productViewModel?.download_book(context, book, it) } }
                                }
                                // Reached only when the file exists. When no_update returns true
                                // for the book's update_date and id, a toast is shown and the
                                // sheet does not open.
                                Utils.no_update(book.update_date, book.id) -> {
                                    Toast.makeText(context, "O livro esta atualizado", Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    // Selection is set before show() so that the sheet is already
                                    // in composition when it animates in.
                                    selectedBook.value = book
                                    // The first matching category is taken. If none matches,
                                    // selectedCategory stays null and the sheet remains hidden
                                    // even though show is launched.
                                    selectedCategory.value = bookCategories.firstOrNull()
                                    scope.launch { bottomSheetState.show() }
                                }
                            }
                        },
                        onClick = {
                            val bookCategory = categories.firstOrNull { it.id in book.categoria_ids }
                            if (Utils.fileExists(Utils.getPath(context, book.id))) {
                                // "category" is the name passed when no category matches the book.
                                Utils.open_book(context, book.id, bookCategory?.nome ?: "category")
                            }
                        }
                    )
                }
            }
        }
    }

    // Bottom Sheet para opções de livro
    if (selectedBook.value != null && selectedCategory.value != null) {
        // onDismissRequest goes through dismissSheet, which clears the selection only after hide
        // has finished.
        ModalBottomSheet(
            onDismissRequest = {
                dismissSheet(scope, bottomSheetState, selectedBook, selectedCategory)
            },
            sheetState = bottomSheetState
        ) {
            // The two !! are covered by the enclosing null check on both values, which is read in
            // the same composition.
            BottomSheetContent(
                context = context,
                book = selectedBook.value!!,
                category = selectedCategory.value!!,
                viewModel = viewModel,
                onItemAlpha = { bookId, alpha -> updateBookAlpha(bookAlphas, bookId, alpha) },
                onDismiss = {
                    scope.launch { bottomSheetState.hide() }
                    selectedBook.value = null
                    selectedCategory.value = null
                }
            )
        }
    }
}

/**
 * Three stacked full-width buttons: one calls Utils.delete_book, one calls Utils.clear_delete_book
 * and then shows a toast, and one cancels. Both red buttons run in this composable's own scope and
 * report alpha changes through onItemAlpha, one callback passing 0.3f and the other 1f. Afterwards
 * they call onDismiss, which launches hide and clears the selection at once.
 */
@Composable
private fun BottomSheetContent(
    context: android.content.Context,
    book: Book2,
    category: Category2,
    viewModel: LibraryViewModel,
    onItemAlpha: (String, Float) -> Unit,
    onDismiss: () -> Unit
) {
    // This scope belongs to the sheet content, so its coroutines are cancelled if the content
    // leaves composition before they finish.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        Button(
            onClick = {
                scope.launch {
                    // Receives a fresh mutable copy of the current books, so changes to that list
                    // leave booksState untouched. The two lambdas map a book id to alpha 0.3f or
                    // 1f through onItemAlpha.
                    Utils.delete_book(book, context, null, viewModel.productViewModel,
                        viewModel.booksState.value.toMutableList(),
                        { onItemAlpha(it, 0.3f) },
                        { onItemAlpha(it, 1f) }
                    )
                    // onDismiss runs last so that the delete has returned before the selection is
                    // cleared and this content, with its scope, leaves composition.
                    onDismiss()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
            shape = MaterialTheme.shapes.medium
        ) {
            Text(
                text = "Apagar conteúdo",
                style = MaterialTheme.typography.labelLarge.copy(color = Color.White)
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Button(
            onClick = {
                scope.launch {
                    // Takes the same arguments as the delete button. The toast follows only once
                    // this call has returned.
                    Utils.clear_delete_book(book, context, null, viewModel.productViewModel,
                        viewModel.booksState.value.toMutableList(),
                        { onItemAlpha(it, 0.3f) },
                        { onItemAlpha(it, 1f) }
                    )
                    Toast.makeText(context, "Prepare para baixar novamente", Toast.LENGTH_SHORT).show()
                    onDismiss()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
            shape = MaterialTheme.shapes.medium
        ) {
            Text(
                text = "Atualizar conteúdo",
                style = MaterialTheme.typography.labelLarge.copy(color = Color.White)
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Cancel passes onDismiss directly, without a coroutine, because the callback launches
        // hide itself.
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color.LightGray),
            shape = MaterialTheme.shapes.medium
        ) {
            Text(
                text = "Cancelar",
                style = MaterialTheme.typography.labelLarge
            )
        }

        Spacer(modifier = Modifier.height(40.dp))
    }
}

// Funções auxiliares para simplificar a lógica
private fun updateBookAlpha(alphas: SnapshotStateMap<String, Float>, bookId: String, alpha: Float) {
    // Writing to the snapshot map recomposes the tiles that read this id.
    alphas[bookId] = alpha
}

/**
 * hide and the clearing run in one launched coroutine, so their order is fixed even though the
 * caller returns immediately. If the scope is cancelled during hide, the selection is left as it
 * was.
 */
private fun dismissSheet(
    scope: CoroutineScope,
    bottomSheetState: androidx.compose.material3.SheetState,
    selectedBook: MutableState<Book2?>,
    selectedCategory: MutableState<Category2?>
) {
    // hide() suspends until the animation ends, and only then is the selection cleared. This lets
    // the sheet close visibly before it leaves composition.
    scope.launch {
        bottomSheetState.hide()
        selectedBook.value = null
        selectedCategory.value = null
    }
}

/*
 * Compose screen for the favorites tab. It collects favoritesState, categoriesState and isLoading
 * from LibraryViewModel, keeps a per-book alpha map in remembered state, and shows a loading view,
 * an empty message or a vertical list of cards. Two effects write the alpha map: one rechecks
 * every favorite when the list changes, and the other reacts to single-book status events. Tapping
 * a card selects the book and its category and opens a modal sheet, whose content reports alpha
 * changes back through a callback.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.util.Utils
import kotlinx.coroutines.launch

// Favorites screen: marks which favorite books are available on the device, lists them
// and shows a bottom sheet for the selected one.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesContent(
    viewModel: LibraryViewModel,
) {


    // These are State objects read through .value, so each read subscribes this composable to
    // recompose when the corresponding flow emits.
    val favorites = viewModel.favoritesState.collectAsState()
    val categories = viewModel.categoriesState.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val context = LocalContext.current
    // The selection lives outside the sheet, so these two values alone decide whether the sheet is
    // in composition.
    val selectedBook = remember { mutableStateOf<Book2?>(null) }
    val selectedCategory = remember { mutableStateOf<Category2?>(null) }
    // The sheet state and coroutine scope are remembered across recompositions. show and hide
    // suspend, so the click and dismiss handlers launch them in this scope rather than calling
    // them directly.
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()

    // Holds each book's alpha by book id and survives recomposition.
    val bookAlphas = remember { mutableStateMapOf<String, Float>() }

    // A local function that closes over bookAlphas, so both effects and the sheet's callback write
    // to one map without passing it around.
    fun updateBookAlpha(bookId: String, alpha: Float) {
        bookAlphas[bookId] = alpha
    }

    // Atualiza o alpha quando os favorites mudam
    LaunchedEffect(favorites.value) {
        // Rechecks every favorite whenever the list changes. A book whose file is on the device
        // gets full alpha (1f), and a missing one is dimmed to 0.3f. The context must be an
        // AppCompatActivity or the cast throws.
        favorites.value.forEach { book ->
            val path = Utils.getPath(context as AppCompatActivity, book.id)
            val exists = Utils.fileExists(path)
            updateBookAlpha(book.id, if (exists) 1f else 0.3f)
        }
    }

    // Keyed on Unit, so this collector starts once and lives as long as the composable. It
    // refreshes one book's alpha whenever its status is reported. If productViewModel or its flow
    // is null, nothing is collected.
    LaunchedEffect(Unit) {
        viewModel.productViewModel?.bookStatusChanged?.collect { book ->
            val path = Utils.getPath(context as AppCompatActivity, book.id)
            val exists = Utils.fileExists(path)
            updateBookAlpha(book.id, if (exists) 1f else 0.3f)
        }
    }


    // Renderização
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Loading takes precedence, so the empty message appears only after loading ends.
        when {
            isLoading.value -> LoadingScreen()
            favorites.value.isEmpty() -> {
                Text(
                    text = "Nenhum favorito encontrado",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(16.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ){
                    // Each card's click first stores the book and the category whose documentId
                    // equals the book's categoryId as text. It then launches show on the
                    // remembered scope, so the click handler itself never suspends.
                    items(favorites.value) { book ->
                        BookCardVertical(
                            book = book,
                            onClick = {
                                selectedBook.value = book
                                selectedCategory.value = categories.value.firstOrNull { it.documentId == book.categoryId.toString() }
                                scope.launch { sheetState.show() }
                            }

                        )
                    }
                }
            }
        }
    }

    // ModalBottomSheet
    if (selectedBook.value != null && selectedCategory.value != null) {
        // Shown only while both a book and a category are selected. A click picks the book's own
        // category, so with no matching category loaded the sheet never opens.
        ModalBottomSheet(
            onDismissRequest = {
                scope.launch { sheetState.hide() }
                selectedBook.value = null
                selectedCategory.value = null
            },
            sheetState = sheetState,
        ) {
            // Both values are non-null here because of the enclosing check. Dismissing clears
            // them, which removes the sheet.
            val book = selectedBook.value!!
            val category = selectedCategory.value!!
            // The onAlphaUpdate callback routes the sheet's alpha changes to the same local
            // updateBookAlpha, so changes made from the sheet land in this screen's map.
            BottomSheetContent(
                context = context,
                book = book,
                category = category,
                viewModel = viewModel,
                onAlphaUpdate = { bookId, newAlpha ->
                    updateBookAlpha(bookId, newAlpha)
                },
                onDismiss = {
                    scope.launch { sheetState.hide() }
                    selectedBook.value = null
                    selectedCategory.value = null
                }
            )
        }
    }
}

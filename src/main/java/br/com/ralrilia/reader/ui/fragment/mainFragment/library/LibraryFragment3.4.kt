package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun bookPropertiesBook(state: MutableState<Book2?>) = state.value

private fun bookPropertiesCategory(state: MutableState<Category2?>) = state.value

fun booksContentUpdateBookAlpha(
    bookAlpha: SnapshotStateMap<String, Float>,
    bookId: String,
    alpha: Float
) {
    // Writing to the snapshot map recomposes readers of this book id's alpha.
    bookAlpha[bookId] = alpha
}

@OptIn(ExperimentalMaterial3Api::class)
private fun hideBookProperties(
    coroutineScope: CoroutineScope,
    bookPropertiesSheetState: SheetState,
    bookPropertiesBook2: MutableState<Book2?>,
    bookPropertiesCategory2: MutableState<Category2?>
) {
    // hide() suspends until the sheet animation ends, so it runs in a coroutine. The two states
    // below are therefore nulled before the sheet has finished hiding.
    coroutineScope.launch {
        bookPropertiesSheetState.hide()
    }
    setBookPropertiesBook(bookPropertiesBook2, null)
    setBookPropertiesCategory(bookPropertiesCategory2, null)
}

@Composable
fun BottomSheetContent(
    context: Context,
    book: Book2,
    category: Category2,
    viewModel: LibraryViewModel,
    onAlphaUpdate: (String, Float) -> Unit,
    onDismiss: () -> Unit
) {
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // The cast throws ClassCastException unless this composable is hosted in an AppCompatActivity;
    // the same precondition applies to every helper below.
    val bookPath = Utils.getPath(context as AppCompatActivity, book.id)
    val fileExists = Utils.fileExists(bookPath)
    // A null purchase map, or no entry for the current user, counts as not purchased.
    val isPurchased = book.purchase?.get(UserManager.UID) == true

    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                openBookDetails(context, onDismiss, book, category)
            }.padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.Info,
                contentDescription = "Sobre",
                modifier = Modifier.padding(end = 16.dp),
            )
            Text("Sobre")
        }

        // This row and the Download row are mutually exclusive on fileExists; when the book is not
        // purchased, neither is shown.
        if (fileExists && isPurchased) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    showDeleteConfirm.value = true
                }.padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Remover",
                    modifier = Modifier.padding(end = 16.dp),
                )
                Text("Remover")
            }
        }

        if (!fileExists && isPurchased) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    startBookDownload(
                        context, book, viewModel, onAlphaUpdate, onDismiss
                    )
                }.padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    ImageVector.vectorResource(R.drawable.ic_file_download2),
                    contentDescription = "Download",
                    modifier = Modifier.padding(end = 16.dp),
                )
                Text("Download")
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                Utils.putDynamicLink(context, book)
                onDismiss()
            }.padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.Share,
                contentDescription = "Compartilhar",
                modifier = Modifier.padding(end = 16.dp),
            )
            Text("Compartilhar")
        }
    }

    // The dialog sits outside the Column and shows only while the remembered flag is true. Both
    // buttons reset the flag, and so does an outside dismiss.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            confirmButton = {
                TextButton(onClick = {
                    val activity = context as AppCompatActivity
                    ReaderActivity.removeBook(
                        activity, book, View(context), false,
                        (viewModel.favoritesState.value).indexOf(book)
                    )
                    // Drop the saved reading progress of the removed book
                    val progressList = Prefs(context).getProgressList("progressBook").toMutableList()
                    val iterator = progressList.iterator()
                    while (iterator.hasNext()) {
                        // Entries whose book2 is null are kept. Removal goes through the iterator
                        // so the list can change while it is being walked.
                        if (iterator.next().book2?.id == book.id) {
                            iterator.remove()
                        }
                    }
                    Prefs(context).setProgressList("progressBook", progressList)
                    onAlphaUpdate(book.id, 0.3f)
                    showDeleteConfirm.value = false
                    onDismiss()
                }) { Text("Remover") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm.value = false }) { Text("Cancelar") }
            },
            title = { Text("Confirmar remoção") },
            text = { Text("Remover o download de ${book.title}?") },
        )
    }
}

private fun openBookDetails(
    context: Context,
    onDismiss: () -> Unit,
    book: Book2,
    category: Category2
) {
    val intent = Intent(context, ProductActivity3::class.java).apply {
        // Book2 and Category2 must be Serializable or Parcelable for these putExtra calls to
        // compile.
        putExtra("PRODUCT", book)
        putExtra("CATEGORIES", category)
    }
    (context as AppCompatActivity).startActivity(intent)
    // The sheet is dismissed only after the details screen has been started.
    onDismiss()
}

private fun startBookDownload(
    context: Context,
    book: Book2,
    viewModel: LibraryViewModel,
    onAlphaUpdate: (String, Float) -> Unit,
    onDismiss: () -> Unit
) {
    ReaderActivity.downloadBook(
        context as AppCompatActivity, book, View(context),
        (viewModel.favoritesState.value).indexOf(book), false
    )
    onAlphaUpdate(book.id, 1.0f)
    onDismiss()
}

package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.util.Utils
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import java.io.Serializable

// Draws a single book card: its cover, download state and progress, and the
// click handlers that open the book or its product page.
@Composable
fun BookItem(
    book: Book2,
    categories: List<Category2>,
    onClick: (Book2, Category2) -> Unit,
    onLongClick: (Book2, Category2) -> Unit,
    viewModel: LibraryViewModel // Receive ViewModel
) {
    // The IDs are matched as strings. If no category matches, it is null and both tap and
    // long-press do nothing.
    val category = categories.firstOrNull { it.documentId == book.categoryId.toString() }
    val context = LocalContext.current
    // The host context must be an AppCompatActivity, or this cast throws ClassCastException.
    val path = Utils.getPath(context as AppCompatActivity, book.id)
    val fileExists = Utils.fileExists(path)
    // Verifica se o livro está comprado
    val isPurchased = book.purchase?.get(UserManager.getUID()) == true
    // Set to true on tap, before any progress arrives, so the overlay appears at once.
    val isDownloading = remember { mutableStateOf(false) }


    // Estado para forçar a atualização
    val isDownloaded = remember { mutableStateOf(fileExists) }
    // Estado para o progresso de download
    // Observe download progress from shared ViewModel
    val downloadProgressState = viewModel.downloadProgress.collectAsState()
    // A book with no progress entry reads as 0f, which hides the overlay.
    val downloadProgressVal = downloadProgressState.value[book.id] ?: 0f

    // Keyed on book.id, so the loop restarts for a different book and is cancelled when the card
    // leaves composition. Polling the file catches downloads finishing, or files deleted, outside
    // this card.
    LaunchedEffect(book.id) {
        while (true) {
            val currentFileExists = Utils.fileExists(Utils.getPath(context as AppCompatActivity, book.id))
            if (currentFileExists != isDownloaded.value) {
                isDownloaded.value = currentFileExists
                // Reset local state when download finishes or file is removed
                isDownloading.value = false
                // Clears the stored progress, so an old 1f value doesn't linger and a later
                // re-download starts from 0.
                viewModel.clearDownloadProgress(book.id)
            }
            kotlinx.coroutines.delay(1000) // Atualiza a cada segundo
        }
    }

    // Sync local isDownloading with global downloadProgress
    LaunchedEffect(downloadProgressVal) {
        // Only values strictly between 0 and 1 count as downloading; 0 (not started) and 1
        // (complete) both hide the overlay.
        isDownloading.value = downloadProgressVal > 0f && downloadProgressVal < 1f
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.7f)
            .padding(4.dp)
            .alpha(if (isDownloaded.value || isDownloading.value) 1f else 0.3f)
            .combinedClickable(
                onLongClick = {
                    category?.let { onLongClick(book, it) }
                },
                onClick = {
                    category?.let {
                        // Purchase is looked up by the current user's UID; a null map or missing
                        // entry opens the product page instead.
                        if (isPurchased) {
                            if (isDownloaded.value) {
                                ReaderActivity2.openBook(context as AppCompatActivity, book)
                            } else {
                                // Stays true until the progress value changes or the polling loop
                                // sees the file.
                                isDownloading.value = true
                                ReaderActivity.downloadBook(context as AppCompatActivity, book, View(context), -1, false)
                            }
                        } else {
                            val intent = Intent(context, ProductActivity3::class.java)
                            // Book2 and Category2 must be Serializable, or these casts throw.
                            intent.putExtra("PRODUCT", book as Serializable)
                            intent.putExtra("CATEGORIES", it as Serializable)
                            (context as AppCompatActivity).startActivity(intent)
                        }
                    }
                }
            ),
        shape = RoundedCornerShape(15.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Imagem de capa
            AsyncImage(
                model = book.coverImage,
                contentDescription = "Capa do livro",
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxSize()
                    .clip(RoundedCornerShape(topStart = 15.dp, topEnd = 15.dp, bottomStart = 0.dp, bottomEnd = 0.dp)),
                placeholder = painterResource(R.drawable.placeholder),
                error = painterResource(R.drawable.placeholder)
            )


            // Barra de progresso por cima da capa
            if (isDownloading.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)) // Fundo escuro semi-transparente
                        .clip(RoundedCornerShape(15.dp))
                    ,
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator(
                            progress = { downloadProgressVal },
                            modifier = Modifier.size(48.dp),
                            color = Color.Red,
                            strokeWidth = 4.dp,
                            trackColor = ProgressIndicatorDefaults.circularIndeterminateTrackColor
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // toInt truncates, so 0.427 shows "42%".
                        Text(
                            text = "${(downloadProgressVal * 100).toInt()}%",
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }


        }

    }
}

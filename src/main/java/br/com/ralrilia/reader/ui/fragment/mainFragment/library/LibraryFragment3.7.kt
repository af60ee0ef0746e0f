package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.util.Utils
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FavoriteItem(
    book: Book2,
    categories: List<Category2>,
    onLongClick: (Book2, Category2) -> Unit,
    viewModel: LibraryViewModel
) {
    // Matches on the string form of categoryId, so a categoryId of 3 finds documentId "3". With no
    // match, category is null: long-press does nothing, the category line is empty, and the click
    // handler still runs.
    val category = categories.find { it.documentId == book.categoryId.toString() }
    val context = LocalContext.current
    // This cast requires the composable to be hosted in an AppCompatActivity, otherwise it throws.
    val path = Utils.getPath(context as AppCompatActivity, book.id)
    val exists = Utils.fileExists(path)
    // Purchase is keyed by the current user's UID. A missing map or a missing entry counts as not
    // purchased, because null == true is false.
    val isPurchased = book.purchase?.get(UserManager.UID) == true
    // Both states are seeded once from the first-frame file check. After that, only the polling
    // loop updates them, and isLoading is always the inverse of fileExists.
    val isLoading = remember { mutableStateOf(!exists) }
    val fileExists = remember { mutableStateOf(exists) }

    // Checagem periódica do arquivo
    LaunchedEffect(book.id) {
        // Polls the file once a second for as long as this item stays composed. LaunchedEffect
        // cancels the loop when the item leaves composition or book.id changes.
        while (true) {
            val currentPath = Utils.getPath(context as AppCompatActivity, book.id)
            val currentExists = Utils.fileExists(currentPath)
            // Writes only on a change, so unchanged polls don't trigger recomposition.
            if (currentExists != fileExists.value) {
                fileExists.value = currentExists
                isLoading.value = !currentExists
            }
            delay(1000)
        }
    }

    Card(
        shape = RoundedCornerShape(15.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .combinedClickable(
                onClick = {
                    onFavoriteItemClick(
                        category,
                        isPurchased,
                        context,
                        book,
                        viewModel,
                        fileExists
                    )
                },
                onLongClick = {
                    category?.let { onLongClick(book, it) }
                }
            ),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ✅ Usando Coil para carregar imagem
            AsyncImage(
                model = book.coverImage,
                contentDescription = "Capa do livro",
                modifier = Modifier
                    .size(80.dp)
                    .clip(RoundedCornerShape(8.dp)),
                placeholder = painterResource(id = R.drawable.placeholder),
                error = painterResource(id = R.drawable.placeholder),
            )

            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp)
            ) {
                Text(
                    text = book.title,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = category?.descricao ?: "",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
                // In "$${...}" the first $ is a literal and the second starts the template, so
                // originalValue 29.9 renders as "Preço - $29.9".
                Text(
                    text = "Preço - $${book.originalValue}",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Only purchased books get a status icon. The done icon means the file is on disk and
            // a click opens the viewer.
            if (isPurchased) {
                val icon =
                    if (!isLoading.value) R.drawable.ic_file_download_done else R.drawable.ic_file_download2
                val contentDescription =
                    if (!isLoading.value) "Abrir Livro" else "Download"
                val color = if (!isLoading.value) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }

                Icon(
                    imageVector = ImageVector.vectorResource(icon),
                    contentDescription = contentDescription,
                    modifier = Modifier.padding(end = 16.dp),
                    tint = color
                )
            }
        }
    }
}

private fun onFavoriteItemClick(
    category: Category2?,
    isPurchased: Boolean,
    context: Context,
    book: Book2,
    viewModel: LibraryViewModel,
    fileExists: MutableState<Boolean>
) {
    // The "-1" check comes before the purchase check, so these clicks show no toast. A null
    // category is not equal to "-1" and continues.
    if (category?.documentId == "-1") {
        return
    }

    if (!isPurchased) {
        Utils.toastMessage(
            context as android.app.Activity,
            "Por favor, adquira o livro para poder acessá-lo."
        )
        return
    }

    // This reads the polled state, so once a download lands, a click within about a second opens
    // the viewer. Every click while the file is missing calls downloadFile again.
    if (!fileExists.value) {
        viewModel.downloadFile(book)
        Utils.toastMessage(
            context as android.app.Activity,
            "Por favor, aguarde enquanto baixamos o arquivo para você."
        )
        return
    }

    // The selected book is set before navigating so the viewer fragment can read it on arrival.
    viewModel.setSelectedBook(book)
    Utils.navigateView(
        navController = viewModel.getNavController(),
        fragmentPoint = Utils.FragmentPoints.VIEWER_FRAGMENT.fragmentPoint
    )
}

/**
 * Shows fixed title and description text. Dismissing is delegated to the caller through onDismiss.
 */
@Composable
fun OptionsAlertDialog(
   onDismiss: () -> Unit,
) {
    val title = "Opções para livros baixados"
    val description = "Você pode visualizar ou excluir o arquivo já baixado."

    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(40.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(10.dp),
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = title,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )

                Text(
                    text = description,
                    textAlign = TextAlign.Center,
                    fontSize = 16.sp,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Visualizar",
                    color = Color.Blue,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable {
                        }
                        .padding(8.dp)
                )
                Text(
                    text = "Excluir",
                    color = Color.Blue,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable {
                        }
                        .padding(8.dp)
                )
            }
        }
    }
}

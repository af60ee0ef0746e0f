/*
 * Builds the product detail page for one book inside a Scaffold. A toolbar sits above a lazy
 * column holding the cover, the title, the language, pages and year details, the read and favorite
 * action cards, two sections, and the source, awayOfRead and ISBN rows. One remembered
 * showLoginDialog flag links the toolbar, the favorite card and the confirmation dialog, read and
 * written through the two private helpers at the end. Confirming that dialog signs the user out
 * and hands control to LoginActivity2.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context
import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.ButtonState
import br.com.ralrilia.reader.ui.FavoriteState
import br.com.ralrilia.reader.ui.VoucherState
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.toast
import coil.compose.rememberAsyncImagePainter

/**
 * Every parameter has a default, so the screen composes with a blank Book2 and no category,
 * context or view model. Calls made through a null context or model with ?. are skipped.
 */
@Composable
fun ProductScreen(
    modifier: Modifier = Modifier,
    onBackPressed: () -> Unit = {},
    book: Book2 = Book2(),
    category: Category2? = null,
    context: Context? = null,
    model: ProductViewModel? = null
) {
    // Shared by the toolbar and the favorite card so either can raise the same login prompt. Plain
    // remember, so the flag resets if the activity is recreated.
    val showLoginDialog = remember { mutableStateOf(false) }

    // Null when the screen is not hosted in an Activity; finish() is then skipped.
    val activity = LocalActivity.current

    // The toolbar raises the dialog through the onShowLoginDialog callback, without owning the
    // flag. innerPadding from the Scaffold accounts for the top bar and is applied to the list.
    // Inside the dialog branch showDialog is always true; the outer if keeps ShowAlertDialog out
    // of composition while the flag is false.
    Scaffold(
        modifier = modifier,
        topBar = {
            Toolbar(
                onBackPressed = onBackPressed,
                book = book,
                context = context,
                productViewModel = model,
                onShowLoginDialog = {
                    setLoginDialogShown(showLoginDialog, true)
                }
            )
        }
    ) { innerPadding ->
        if (isLoginDialogShown(showLoginDialog)) {
            // Confirming logs the user out and restarts at login. Order matters: hide the dialog,
            // clear local data, sign out, start LoginActivity2, then close the app and finish this
            // activity. If context is null, no login screen opens, but the activity still
            // finishes.
            ShowAlertDialog(
                showDialog = isLoginDialogShown(showLoginDialog),
                onDismiss = { setLoginDialogShown(showLoginDialog, false) },
                onConfirm = {
                    setLoginDialogShown(showLoginDialog, false)
                    UserManager.clearData()
                    UserManager.signOut()
                    context?.startActivity(Intent(context, LoginActivity2::class.java))
                    CentralCustomListener.onCloseApplication()
                    activity?.finish()
                }
            )
        }

        // The whole page is one LazyColumn whose items compose as they scroll into view.
        // Horizontal centring applies to every item narrower than the list.
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally // ✅ Centraliza os elementos
        ) {
            // Cover loaded asynchronously from book.cover. Crop fills the bounds and trims
            // overflow.
            item {
                // fillMaxSize(0.7f) asks for 70% of the available space. Inside a vertically
                // scrolling list the height is unbounded, so only the width fraction takes effect.
                Image(
                    painter = rememberAsyncImagePainter(book.cover),
                    contentDescription = book.title,
                    contentScale = ContentScale.Crop, // ✅ Preenche a largura, cortando o excesso se necessário
                    modifier = Modifier
                        .fillMaxSize(0.7f)
                        .wrapContentSize()
                        .shadow(elevation = 16.dp, shape = RoundedCornerShape(12.dp))
                        .clip(RoundedCornerShape(16.dp)) // Corners arredondados
                        .wrapContentWidth()
                )
            }

            // A null title renders as the text "null", because toString() is called on the
            // nullable value.
            item {
                // Horizontal padding keeps long titles off the screen edges, and textAlign centres
                // wrapped lines within the text's own width.
                Text(
                    text = book.title.toString(),
                    textAlign = TextAlign.Center,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(top = 16.dp, bottom = 16.dp)
                        .padding(horizontal = 16.dp)
                )
            }

            // Language, pages and year sit in one evenly spaced row, with a spacer after it inside
            // the same item.
            item {
                // 16 dp of horizontal padding on each side makes the details row 32 dp narrower
                // than the list.
                Column(
                    modifier = Modifier
                        .padding(top = 16.dp, bottom = 16.dp)
                        .padding(horizontal = 16.dp)
                ) {
                    // Linha para os itens: Idioma, Páginas, Ano
                    Row(
                        modifier = Modifier
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Idioma
                        BookDetailItem(
                            label = "Idioma",
                            value = book.language
                        )

                        // Páginas
                        BookDetailItem(
                            label = "Páginas",
                            value = book.pages.toString()
                        )

                        // Ano
                        BookDetailItem(
                            label = "Ano",
                            value = book.year
                        )
                    }

                    // Vertical gap to the action cards: this 16 dp spacer, the column's 16 dp
                    // bottom padding and the next row's 16 dp top padding add up to 48 dp.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }

            // The action cards share one row limited to 40% of the list width, with 16 dp above
            // and below.
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(0.4f)
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {

                    // Only books marked downloaded (1) get a clickable "LER" card. Any other value
                    // shows a card labelled with book.type and no click action.
                    if (book.downloaded == 1) {
                        // Example for the lastpage extra: a value that prints as "12" sends the
                        // Int 12, while "12.0" or "null" throws NumberFormatException during
                        // composition. The Intent is rebuilt on each composition, and the onClick
                        // below captures that pass's instance.
                        val intent = Intent(context, PDFReaderActivity::class.java)
                        // Precondition: book.lastpage must print as a whole number, since toInt()
                        // parses its string form. The page and file extras are set when the card
                        // is composed. Title, subtitle and id are added on click.
                        intent.putExtra("lastpage", book.lastpage.toString().toInt())
                        intent.putExtra("pdf_uri", book.id_file)

                        // A click adds the title, the description as subtitle and the id as text
                        // to the same Intent. A repeat click overwrites those keys, and a null
                        // context makes the click start nothing.
                        Card(
                            modifier = Modifier
                                .size(width = 190.dp, height = 80.dp) // Altura fixa
                                .padding(8.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFF03A9F4)), // Cor de fundo azul
                            shape = RoundedCornerShape(12.dp), // Cantos arredondados
                            border = BorderStroke(2.dp, Color.Black), // Borda preta
                            onClick = {
                                intent.putExtra("ebook_title", book.title)
                                intent.putExtra("ebook_subtitle", book.description)
                                intent.putExtra("book_id", book.id.toString())
                                context?.startActivity(intent)
                            }
                        ) {
                            // After the 8 dp padding inside the 190 by 80 dp size, the label is
                            // centred in a 174 by 64 dp area.
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                // Fixed label that does not depend on any book state.
                                Text(text = "LER")
                            }
                        }
                    } else {
                        // No onClick, so this card is display-only.
                        Card(
                            modifier = Modifier
                                .size(width = 190.dp, height = 80.dp) // Altura fixa
                                .padding(8.dp),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFF03A9F4)), // Cor de fundo azul
                            shape = RoundedCornerShape(12.dp), // Cantos arredondados
                            border = BorderStroke(2.dp, Color.Black) // Borda preta
                        ) {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                // Shown through toString(), so a null type reads "null".
                                Text(text = book.type.toString())
                            }
                        }
                    }

                    // The favorite card is always shown, whatever the download state, next to
                    // whichever read or type card was chosen.
                    Card(
                        modifier = Modifier
                            .size(width = 190.dp, height = 80.dp) // Altura fixa
                            .padding(8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.Green),
                        shape = RoundedCornerShape(12.dp), // Cantos arredondados
                        border = BorderStroke(2.dp, Color.Black), // Borda preta
                        onClick = {
                            model?.let {
                                // Toggling is allowed only for signed-in users. Otherwise the same
                                // login prompt as the toolbar opens. Nothing happens when model is
                                // null.
                                if (UserManager.isSignedIn()) {
                                    // toggleFavorite receives the whole book; this card keeps no
                                    // favorite state of its own.
                                    it.toggleFavorite(book)
                                } else {
                                    setLoginDialogShown(showLoginDialog, true)
                                }
                            }
                        }
                    ) {
                        // getFavoriteTitle is called during composition, so the label changes only
                        // when this card recomposes.
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // Falls back to "add?" when there is no view model to supply the
                            // label.
                            Text(text = model?.getFavoriteTitle() ?: "add?")
                        }
                    }
                }
            }

            // HMSSection and HMSSampleSection each get their own lazy item, so each composes only
            // when scrolled into view.
            item {
                // Category may be null; HMSSection receives it as is.
                HMSSection(category = category)
            }

            item {
                HMSSampleSection()
            }

            // All three text rows share one lazy item, so they enter and leave composition
            // together.
            item {
                // The source row appears only when source is non-null. The two rows below always
                // render, showing "null" for missing values.
                book.source?.let {
                    // Each row fills the width and centres its single text, with 16 dp above and
                    // below.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth() // Ocupa a largura inteira
                            .padding(vertical = 16.dp),
                        horizontalArrangement = Arrangement.Center // Centraliza horizontalmente
                    ) {
                        // Inside let, it is the non-null source string.
                        Text(text = it)
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth() // Ocupa a largura inteira
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.Center // Centraliza horizontalmente
                ) {
                    // toString() on a null value renders the literal "null".
                    Text(text = book.awayOfRead.toString())
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth() // Ocupa a largura inteira
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.Center // Centraliza horizontalmente
                ) {
                    Text(text = book.isbn.toString())
                }
            }
        }
    }
}

/**
 * Reads the shared login-dialog flag. Reading .value during composition makes the caller recompose
 * when it changes.
 */
private fun isLoginDialogShown(showLoginDialog: MutableState<Boolean>): Boolean {
    // A plain function, not a composable; the recomposition link comes only from reading .value
    // inside composable code.
    return showLoginDialog.value
}
/**
 * Writing the flag triggers recomposition of every reader, showing or hiding the login dialog.
 */
private fun setLoginDialogShown(showLoginDialog: MutableState<Boolean>, value: Boolean) {
    // Both helpers take the MutableState itself rather than its value, so the toolbar callback,
    // the favorite card and the dialog callbacks all write the same remembered instance.
    showLoginDialog.value = value
}

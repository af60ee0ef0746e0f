/*
 * Shows one book's product page in Compose. The activity reads the book and its category from the
 * launching intent, builds a ProductViewModel for that book and passes both to ProductScreen.
 * ProductScreen stacks a top bar over a lazy column of item pieces. One showLoginDialog flag is
 * shared by the bar and the action-button piece, so a signed-out tap in either place raises the
 * same login prompt. Favourite and voucher results arrive as view-model state flows, collected
 * with the lifecycle, and LaunchedEffect blocks keyed on the latest value turn them into toasts or
 * a closed dialog.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.ViewModelProvider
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
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.FUtils
import br.com.ralrilia.reader.utils.extension.toast

/**
 * Hosts the product page. When the intent carries no book, no screen content is ever composed.
 */
class ProductActivity3 : ComponentActivity() {

    /**
     * Both fields come only from the intent extras. A missing category is replaced by an empty
     * Category2 at render time.
     */
    var book: Book2? = null
    var category: Category2? = null
    /**
     * Assigned only inside the extras branch. setContent reads it only inside book?.let, and book
     * is non-null only when that branch ran through to the assignment, so the lateinit is never
     * read uninitialized.
     */
    lateinit var productViewModel: ProductViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Without extras nothing is read, book stays null and setContent composes only the empty
        // theme.
        if(intent != null && intent.extras != null){
            category = intent.extras?.getSerializable("CATEGORIES") as Category2?
            book = intent.extras?.getSerializable("PRODUCT") as Book2?
            FUtils.instance().sendEventViewItem(book?: return)
            // The factory gets this activity and the book. On recreation, ViewModelProvider
            // returns the instance it already stores for this owner instead of asking the factory
            // again.
            val pv = ViewModelProvider(this, ProductViewModel.Factory(
                this, book?: return
            ))
            productViewModel = pv[ProductViewModel::class.java]
        }
        setContent {
            CPBBooksTheme {
                val context = LocalContext.current
                val modifier = Modifier.fillMaxSize()
                // Nothing composes when book is null. When category is null, the same screen is
                // given a default Category2.
                book?.let { currentBook ->
                    category?.let {
                        ProductScreen(
                            modifier = modifier,
                            finish = { finish() },
                            book = currentBook,
                            category = it,
                            context = context,
                            productViewModel = productViewModel
                        )
                    }?: ProductScreen(
                        modifier = modifier,
                        finish = { finish() },
                        book = currentBook,
                        category = Category2(),
                        context = context,
                        productViewModel = productViewModel
                    )
                }
            }
        }
    }

}

/**
 * The product page: top bar (back, favourite, share, voucher), then cover, title, author,
 * category chip, the action button (price/buy, download with progress, open) and the description.
 * A signed-out user who taps favourite, voucher or the button gets the login prompt.
 */
@Composable
fun ProductScreen(
    modifier: Modifier = Modifier,
    finish: () -> Unit,
    book: Book2,
    category: Category2,
    context: Context,
    productViewModel: ProductViewModel
) {
    // Passed to both the top bar and the action-button piece and lowered by either dialog button.
    // Hoisting it here lets one dialog serve every caller.
    val showLoginDialog = remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier,
        topBar = { ProductScreenTopBar(finish, book, context, productViewModel, showLoginDialog)() }
    ) { innerPadding ->
        // Como em Utils.showUserNotSignedDialog: abre o login e fecha as telas abertas.
        ShowAlertDialog(
            showDialog = showLoginDialog.value,
            onDismiss = { showLoginDialog.value = false },
            onConfirm = {
                showLoginDialog.value = false
                context.startActivity(Intent(context, LoginActivity2::class.java))
                finish()
                CentralCustomListener.onCloseApplication()
            }
        )

        // Item order fixes the page layout: cover, title, author, category, action button, then
        // the book text.
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The pieces are called as plain composables: passed as lambdas they lack the
            // Compose-compiled invoke of the function type.
            item { ProductScreenCoverItem(book)(this) }
            item { ProductScreenTitleItem(book)(this) }
            item { ProductScreenAuthorItem(book)(this) }
            // The category and book pieces expose a Content member called inside with(...). The
            // other pieces are invoked with the item scope instead.
            item { with(ProductScreenCategoryItem(category, context)) { Content() } }
            item { ProductScreenButtonItem(productViewModel, book, context, showLoginDialog)(this) }
            item { with(ProductScreenBookItem(book)) { Content() } }
        }
    }
}

/**
 * Draws the action area from ButtonState: a spinner while loading, otherwise a rounded button
 * whose text and enabled flag come from the Ready state. This function shadows the Material3
 * Button by name. The inner call still resolves to Material3, because it passes neither of this
 * function's required book and buttonState parameters.
 */
@Composable
fun Button(
    modifier: Modifier = Modifier,
    book: Book2,
    buttonState: ButtonState,
    onButtonClick: () -> Unit
) {
    when (buttonState) {
        ButtonState.Loading -> {
            // The fixed 48dp height keeps the area close to a button's size while the spinner
            // shows.
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .height(48.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        is ButtonState.Ready -> {
            // The spacer is emitted only in the Ready branch, so the 24dp gap above the button
            // appears only once loading ends.
            Spacer(Modifier.height(24.dp))
            // A disabled button is grey. An enabled one uses the same accent literal as the login
            // dialog buttons.
            Button(
                onClick = onButtonClick,
                enabled = buttonState.isEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (buttonState.isEnabled) Color(0xFFEB6519) else Color.Gray,
                    contentColor = Color.White
                ),
                shape = RoundedCornerShape(10.dp)
            ) {
                Text(buttonState.text)
            }
        }
    }
}

@Composable
fun ShowAlertDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // When the flag is false nothing is composed. The caller's state alone decides visibility, and
    // the dialog keeps no state of its own.
    if (showDialog) {
    // Tapping outside and Cancel both route to onDismiss. Only the Login button runs onConfirm.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        title = { Text("Atenção") },
        text = { Text("Faça login para continuar.") },
        confirmButton = {
            Button(
                onClick = { onConfirm() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFEB6519),
                    contentColor = Color.White
                ),
            ) {
                Text("Login")
            }
        },
        dismissButton = {
            Button(
                onClick = { onDismiss() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFEB6519),
                    contentColor = Color.White
                ),
            ) {
                Text(stringResource(R.string.action_cancel))
            }
        }
    )
}
}

/**
 * Top bar with back, favourite, share and profile/voucher actions. A null productViewModel leaves
 * favourite with no state and no toggle and omits the voucher dialog. Signed-out taps on favourite
 * or profile call onShowLoginDialog instead of acting.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun Toolbar(
    onBackPressed: () -> Unit,
    book: Book2,
    context: Context?,
    productViewModel: ProductViewModel?,
    onShowLoginDialog: () -> Unit
) {
    // ✅ Dialog control state
    val showDialog = remember { mutableStateOf(false) }
    // Null when there is no view model. The favourite button then stays enabled, because null is
    // not FavoriteState.Loading.
    val favoriteState = productViewModel?.favoriteState?.collectAsStateWithLifecycle()

    TopAppBar(
        title = { Text("") },
        navigationIcon = {
            IconButton(onClick = onBackPressed) {
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Return to the recipes"
                )
            }
        },
        actions = {
            // ❤️ Favorite Button
            IconButton(
                onClick = {
                    if (!UserManager.isSignedIn()) {
                        onShowLoginDialog() // Calls the alert dialog
                    } else {
                        // The button is disabled while the state is FavoriteState.Loading, so taps
                        // during a pending toggle are ignored.
                        productViewModel?.toggleFavorite(book)
                    }
                },
                enabled = favoriteState?.value !is FavoriteState.Loading
            ) {
                // The icon is chosen from the current favourite state by ToolbarFavoriteIcon.
                ToolbarFavoriteIcon(favoriteState).Content()
            }

            // 🔄 Trata estados de erro
            LaunchedEffect(favoriteState?.value) {
                // The effect restarts on every new state value, including the first one at
                // composition. An Error toasts its message, and every other value goes to
                // ToolbarFavoriteToast with the state holder and context.
                when (val state = favoriteState?.value) {
                    is FavoriteState.Error -> context?.toast(state.message)
                    else -> ToolbarFavoriteToast(favoriteState, context).show()
                }
            }

            // 🔗 Share Link Button
            IconButton(
                onClick = {
                    context?.let { Utils.putDynamicLink(it, book) }
                }
            ) {
                // Share builds the link through Utils.putDynamicLink and does nothing when context
                // is null.
                Icon(Icons.Default.Share, contentDescription = "Share link")
            }

            // ❓ User Profile Button
            IconButton(
                onClick = {
                    if (!UserManager.isSignedIn()) {
                        onShowLoginDialog() // Calls the alert dialog
                    } else {
                        // Configure Voucher
                        setDialogShown(showDialog, true)
                    }
                }
            ) {
                Icon(Icons.Default.AccountCircle, contentDescription = "Login/Profile")
            }

            // ✅ Add the Dialog here
            if (productViewModel != null) {
                // The dialog is composed even while hidden, so its voucher-result effect keeps
                // running. Its open flag is this toolbar's remembered showDialog, set by the
                // signed-in profile tap and cleared on dismiss.
                VoucherAlertDialog(
                    book = book,
                    showDialog = isDialogShown(showDialog), // Pass the state
                    onDismiss = { setDialogShown(showDialog, false) }, // Reset the state
                    model = productViewModel,
                    context = context
                )
            }
        }
    )
}

/**
 * Reading value here during composition subscribes Toolbar to the flag. Setting it through
 * setDialogShown therefore recomposes the bar and shows or hides the dialog.
 */
private fun isDialogShown(isDialogState: MutableState<Boolean>): Boolean {
    return isDialogState.value
}
private fun setDialogShown(isDialogState: MutableState<Boolean>, value: Boolean) {
    isDialogState.value = value
}

/**
 * Voucher entry dialog. The typed code lives in remembered state, Apply sends it with the book to
 * verifyVoucher, and the resulting VoucherState drives the toasts and the closing.
 */
@Composable
fun VoucherAlertDialog(
    book: Book2 = Book2(),
    showDialog: Boolean? = null,
    onDismiss: () -> Unit,
    model: ProductViewModel? = null,
    context: Context? = null,
) {
    // Kept across recompositions and cleared only on Success. A cancelled or failed entry keeps
    // its text for the next opening, because the dialog host stays composed while hidden.
    val voucher = remember { mutableStateOf("") }
    val voucherState = model?.voucherState?.collectAsStateWithLifecycle()

    val isLoading = remember { mutableStateOf(false) }

    // Keyed on the state value, so each new result is handled once. Success toasts, closes through
    // onDismiss and clears the field. Error toasts and leaves the dialog open for another try.
    LaunchedEffect(voucherState?.value) {
        when (val value = voucherState?.value) {
            is VoucherState.Loading -> isLoading.value
            is VoucherState.Success -> {
                context?.toast(value.message)
                onDismiss()
                setText(voucher, "")
            }
            is VoucherState.Error -> {
                context?.toast(value.message)
            }
            else -> {}
        }
    }

    // A null or false showDialog both hide the dialog, while its state and effect stay alive.
    if (showDialog == true) {
        Dialog(
            onDismissRequest = { onDismiss() }
        ) {
            Card(
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier.padding(16.dp)
            ) {
                Column(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Inserir Voucher", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(16.dp))

                    OutlinedTextField(
                        value = getText(voucher),
                        onValueChange = { setText(voucher, it) },
                        label = { Text("Código do Voucher") },
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        TextButton(onClick = { onDismiss() }) {
                            Text("Cancelar")
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // Apply is enabled by any non-empty text, whitespace included. The code is
                        // sent exactly as typed, together with the book.
                        Button(
                            onClick = { model?.verifyVoucher(voucher.value, book) },
                            enabled = voucher.value.isNotEmpty()
                        ) {
                            Text("Aplicar")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reads and writes of the voucher text go through these helpers. Reading value in composition
 * makes the text field recompose on each keystroke.
 */
private fun getText(voucher: MutableState<String>): String {
    return voucher.value
}
private fun setText(voucher: MutableState<String>, value: String) {
    voucher.value = value
}

/**
 * Shows the description block in a pager whose page count is one, so there is no other page to
 * swipe to. The page index is not used by the content.
 */
@Composable
fun HorizontalPagerSample(book: Book2?) {
    val pagerState = rememberPagerState { 1 }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth(),
        ) { page ->
            // Our page content
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                Text(
                    text = "Descrição",
                    style = TextStyle(
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp
                    )
                )
                // Fills the width so long descriptions wrap at the pager's edge, inside the Box's
                // 16dp padding.
                Text(
                    text = book?.description.toString(),
                    modifier = Modifier
                        .fillMaxWidth(),
                )
            }
        }
    }
}

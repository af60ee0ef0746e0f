/*
 * Wraps Toolbar as a composable function object with no arguments, so it can be handed to a
 * top-bar slot. Every constructor value is passed straight through. The one exception is the login
 * request, which becomes setting the shared flag to true.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import br.com.ralrilia.reader.model.Book2

/**
 * Top bar as a composable function object. The toolbar only raises the shared login-dialog
 * flag; the owner of that state decides when the dialog shows.
 */
class ProductScreenTopBar(
    private val onBackPressed: () -> Unit,
    private val book: Book2,
    private val context: Context,
    private val productViewModel: ProductViewModel,
    private val showLoginDialog: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        // This file only ever sets the flag to true; clearing it is left to whoever holds the
        // MutableState.
        Toolbar(
            onBackPressed = onBackPressed,
            book = book,
            context = context,
            productViewModel = productViewModel,
            onShowLoginDialog = {
                showLoginDialog.value = true
            }
        )
    }

}

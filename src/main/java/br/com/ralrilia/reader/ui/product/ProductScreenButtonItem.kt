/*
 * Renders the product screen's action button and reports what it did. It collects buttonState and
 * actionResult from ProductViewModel with lifecycle awareness, asks the view model to initialise
 * the button for the book, and draws Button only once a state exists. When nobody is signed in, a
 * click raises the login dialog flag; otherwise it goes to handleButtonClick. The resulting
 * ActionResult is toasted and then cleared, so the same message does not repeat.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.ActionResult
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.utils.extension.toast

class ProductScreenButtonItem(
    private val productViewModel: ProductViewModel?,
    private val book: Book2,
    private val context: Context?,
    private val showLoginDialog: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // With a null view model both states stay null, so no button renders and both effects do
        // nothing.
        val buttonState = productViewModel?.buttonState?.collectAsStateWithLifecycle()
        val actionResult = productViewModel?.actionResult?.collectAsStateWithLifecycle()

        // Runs again only when the book changes, not on every recomposition.
        LaunchedEffect(book) {
            productViewModel?.initializeButtonState(book)
        }

        // Keyed on the result, so each new result toasts once. clearActionResult runs after either
        // branch.
        LaunchedEffect(actionResult?.value) {
            actionResult?.value?.let { result ->
                when (result) {
                    is ActionResult.Success -> {
                        context?.toast(result.message)
                    }
                    is ActionResult.Error -> {
                        context?.toast(result.message)
                    }
                }
                // Clearing resets actionResult, which changes the effect key again; the null value
                // that follows skips the let block.
                productViewModel?.clearActionResult()
            }
        }

        buttonState?.value?.let { state ->
            Button(
                book = book,
                buttonState = state,
                onButtonClick = {
                    onButtonClick(productViewModel, book, showLoginDialog)
                }
            )
        }
    }

    private fun onButtonClick(
        model: ProductViewModel?,
        book: Book2,
        showLoginDialog: MutableState<Boolean>
    ) {
        // When signed out, the user gets the login dialog and the click never reaches the view
        // model.
        if (!UserManager.isSignedIn()) {
            showLoginDialog.value = true
            return
        }
        // context must be a ComponentActivity, because this unchecked cast throws for any other
        // value, including null.
        model?.handleButtonClick(book, context as ComponentActivity)
    }
}

/*
 * Maps each download progress update for one book onto the view model's mutable state holders.
 * Progress shows the percentage on a disabled button. Completion posts a success result and
 * enables opening. An error posts its message, then hands button setup back to the view model
 * using the book.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.ActionResult
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.ButtonAction
import br.com.ralrilia.reader.ui.ButtonState
import br.com.ralrilia.reader.ui.DownloadProgress
import kotlinx.coroutines.flow.FlowCollector

class DownloadCompletionCollector(
    private val viewModel: ProductViewModel,
    private val book: Book2
) : FlowCollector<DownloadProgress> {
    override suspend fun emit(value: DownloadProgress) {
        when (value) {
            is DownloadProgress.InProgress -> {
                // The action is already Open but the button is disabled, so a value of 42 shows
                // BAIXANDO 42% and cannot be tapped.
                viewModel._buttonState.value = ButtonState.Ready(
                    text = "BAIXANDO ${value.percentage}%",
                    action = ButtonAction.Open,
                    isEnabled = false
                )
            }


            is DownloadProgress.Completed -> {
                viewModel._actionResult.value = ActionResult.Success(
                    message = "Download concluído"
                )
                viewModel._buttonState.value = ButtonState.Ready(
                    text = "ABRIR",
                    action = ButtonAction.Open,
                    isEnabled = true
                )
            }

            is DownloadProgress.Error -> {
                viewModel._actionResult.value = ActionResult.Error(
                    message = "Erro no download: ${value.message}"
                )
                viewModel.initializeButtonState(book)
            }
        }
    }
}

/*
 * Turns each download progress event into view-model state: progress shows a disabled button with
 * the percentage, completion posts a success result and enables opening, and an error posts a
 * failure result.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.model.ActionResult
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.ButtonAction
import br.com.ralrilia.reader.ui.ButtonState
import br.com.ralrilia.reader.ui.DownloadProgress

import kotlinx.coroutines.flow.FlowCollector

internal class DownloadCollector(
    private val viewModel: ProductViewModel,
    private val book: Book2
) : FlowCollector<DownloadProgress> {

    override suspend fun emit(value: DownloadProgress) {
        when (value) {
            is DownloadProgress.InProgress -> {
                // The action is already Open but the button stays disabled until Completed
                // arrives; a value of 42 shows "BAIXANDO 42%".
                viewModel._buttonState.value = ButtonState.Ready(
                    text = "BAIXANDO ${value.percentage}%",
                    action = ButtonAction.Open,
                    isEnabled = false
                )
            }

            is DownloadProgress.Completed -> {
                viewModel._actionResult.value =
                    ActionResult.Success("Download concluído")
                viewModel._buttonState.value = ButtonState.Ready(
                    text = "ABRIR",
                    action = ButtonAction.Open,
                    isEnabled = true
                )
            }

            is DownloadProgress.Error -> {
                viewModel._actionResult.value =
                    ActionResult.Error("Erro no download: ${value.message}")
                // Rebuilds the button from the book so it does not keep the last disabled progress
                // label.
                viewModel.initializeButtonState(book)
            }
        }
    }
}

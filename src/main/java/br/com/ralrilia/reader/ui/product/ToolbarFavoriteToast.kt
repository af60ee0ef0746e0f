/*
 * Shows a one-off toast for the current favorite state: the Success message only when it is
 * non-empty, the Error message always, and nothing for Loading or a null state. Each call re-reads
 * the value, so calling twice on one state shows the toast twice.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context

import androidx.compose.runtime.State

import br.com.ralrilia.reader.ui.FavoriteState
import br.com.ralrilia.reader.utils.extension.toast

class ToolbarFavoriteToast(
    private val favoriteState: State<FavoriteState>?,
    private val context: Context?
) {
    fun show() {
        val state = favoriteState?.value
        if (state is FavoriteState.Success) {
                if (state.message.isNotEmpty()) {
                    context?.toast(state.message)
                }
            } else if (state is FavoriteState.Error) {
                context?.toast(state.message)
            }
    }
}

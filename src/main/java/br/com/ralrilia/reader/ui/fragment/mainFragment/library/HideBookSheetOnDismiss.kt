/*
 * Wraps a Material 3 SheetState in a callable object whose invoke hides the bottom sheet,
 * suspending until hide() returns.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
class HideBookSheetOnDismiss(private val bottomSheetState: SheetState) {
    /**
     * Suspending call; invoke it from a coroutine, not plain code.
     */
    suspend operator fun invoke() {
        bottomSheetState.hide()
    }
}

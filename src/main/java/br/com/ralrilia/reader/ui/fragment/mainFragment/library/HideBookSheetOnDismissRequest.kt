/*
 * Holds the bottom sheet's SheetState and exposes invoke as a suspend callable, so a dismiss
 * request can close the sheet by awaiting hide().
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
class HideBookSheetOnDismissRequest(private val bottomSheetState: SheetState) {
    /**
     * Suspends until hiding finishes, so it must run inside a coroutine.
     */
    suspend operator fun invoke() {
        bottomSheetState.hide()
    }
}

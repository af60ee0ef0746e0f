package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import androidx.compose.material3.SheetState

class BooksContent4HideSheet(private val bottomSheetState: SheetState) {
    /**
     * Suspends until hiding finishes, so it must run inside a coroutine.
     */
    suspend operator fun invoke() {
        bottomSheetState.hide()
    }
}

/*
 * Decides what a click on a favorite book does, checking in a fixed order. A "-1" category ends
 * silently, and an unpurchased book gets a toast. A missing file starts a download and shows a
 * toast. Otherwise the book is stored in the view model and the viewer opens.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import androidx.compose.runtime.MutableState
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.util.Utils

// Fora do build: clique de favorito de outra versão do app (downloadFile, NavController e
// Utils.navigateView não existem aqui). A LibraryFragment3 usa openFavorite no lugar.
private fun onFavoriteItemClick(
    category: Category2?,
    isPurchased: Boolean,
    context: Context,
    book: Book2,
    viewModel: LibraryViewModel,
    fileExists: MutableState<Boolean>
) {
    // The "-1" check comes before the purchase check, so these clicks show no toast. A null
    // category is not equal to "-1" and continues.
    if (category?.documentId == "-1") {
        return
    }

    // Both toast branches cast context to Activity, which throws ClassCastException for any other
    // Context.
    if (!isPurchased) {
        Utils.toastMessage(
            context as android.app.Activity,
            "Por favor, adquira o livro para poder acessá-lo."
        )
        return
    }

    // This reads the polled state, so once a download lands, a click within about a second opens
    // the viewer. Every click while the file is missing calls downloadFile again.
    if (!fileExists.value) {
        viewModel.downloadFile(book)
        Utils.toastMessage(
            context as android.app.Activity,
            "Por favor, aguarde enquanto baixamos o arquivo para você."
        )
        return
    }

    // The selected book is set before navigating so the viewer fragment can read it on arrival.
    viewModel.setSelectedBook(book)
    // Navigation goes through the NavController held by the view model.
    Utils.navigateView(
        navController = viewModel.getNavController(),
        fragmentPoint = Utils.FragmentPoints.VIEWER_FRAGMENT.fragmentPoint
    )
}

package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.StoreResult
import br.com.ralrilia.reader.ui.product.ProductActivity3

import java.io.Serializable

// Small state readers and writers used by the library, favorites and item views,
// plus the click handling that opens a book or the product page for a favorite entry.

private fun getFavoriteItemFlag(state: MutableState<Boolean>): Boolean {
    // Reading value during composition subscribes the caller, so a later write recomposes it.
    return state.value
}

private fun setFavoriteItemFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setFavoriteReaderFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFavoriteReaderFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

// Downloaded favorites open in a reader, the others open their product page.
private fun openFavorite(
    category: Category2?,
    isDownloaded: Boolean,
    context: Context,
    book: Book2,
    model: LibraryViewModel,
    readerState: MutableState<Boolean>,
) {
    // A null category ignores the click entirely, even when the book is downloaded.
    if (category != null) {
        if (isDownloaded) {
            // The reader flag picks between opening the book directly and going through
            // downloadBook.
            if (getFavoriteReaderFlag(readerState)) {
                // The context must be an AppCompatActivity here and in the other branches, or the
                // cast throws ClassCastException.
                ReaderActivity2.openBook(context as AppCompatActivity, book)
            } else {
                // indexOf gives -1 when the book is no longer in the favorites list. A new View
                // that is not attached to any layout is passed in.
                ReaderActivity.downloadBook(
                    context as AppCompatActivity,
                    book,
                    View(context),
                    model.favoritesState.value.indexOf(book),
                    false,
                )
            }
        } else {
            val intent = Intent(context, ProductActivity3::class.java)
            // Both casts throw ClassCastException unless Book2 and Category2 implement
            // Serializable.
            intent.putExtra("PRODUCT", book as Serializable)
            intent.putExtra("CATEGORIES", category as Serializable)
            (context as AppCompatActivity).startActivity(intent)
        }
    }
}

private fun storeResultOf(state: State<StoreResult>): StoreResult {
    return state.value
}

internal fun booksOf(state: State<List<Book2>>): List<Book2> {
    return state.value
}

internal fun bookCategoriesOf(state: State<List<Category2>>): List<Category2> {
    return state.value
}

private fun booksLoading(state: State<Boolean>): Boolean {
    return state.value
}

internal fun setSelectedBook(state: MutableState<Book2>, book: Book2) {
    state.value = book
}

internal fun setSelectedCategory(state: MutableState<Category2>, category: Category2) {
    state.value = category
}

private fun bookProgressOf(state: State<Map<String, Float>>): Map<String, Float> {
    return state.value
}

private fun favoritesOf(state: State<List<Book2>>): List<Book2> {
    return state.value
}

internal fun favoriteCategoriesOf(state: State<List<Category2>>): List<Category2> {
    return state.value
}

private fun favoritesLoading(state: State<Boolean>): Boolean {
    return state.value
}

internal fun setSelectedFavorite(state: MutableState<Book2>, book: Book2) {
    state.value = book
}

internal fun setSelectedFavoriteCategory(state: MutableState<Category2>, category: Category2) {
    state.value = category
}

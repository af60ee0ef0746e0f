/*
 * Loads the user's books and categories from the repository on the IO dispatcher and publishes
 * them as state flows for the library screen. getAll passes the fetched books to getLibrary, which
 * splits them by the signed-in user's ID into owned and favorite lists. getCategory fills the
 * category state, and both loaders post a StoreResult on eventStore and raise isLoading while they
 * run. The sort methods reorder a copy of the owned list and publish it again. handleBookItemClick
 * uses the loaded categories to send an unpurchased book to the product screen through LiveData,
 * and opens or downloads a purchased one.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.data.LibraryDataSource
import br.com.ralrilia.reader.data.LibraryRepository
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.Open
import br.com.ralrilia.reader.model.StoreResult
import br.com.ralrilia.reader.model.ViewResults2
import br.com.ralrilia.reader.ui.product.ProductViewModel
import br.com.ralrilia.reader.util.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LibraryViewModel(
    internal val context: Context,
    private val repository: LibraryRepository
) : ViewModel() {
    var productViewModel: ProductViewModel? = null
    private val _eventStore = MutableStateFlow<StoreResult?>(null)
    val eventStore: StateFlow<StoreResult?> = _eventStore
    private val bookOptionsVisibility = MutableLiveData<ViewResults2>()
    val bookOptionsVisibilityLiveData: LiveData<ViewResults2> get() = bookOptionsVisibility
    private val _openProductActivityAction = MutableLiveData<Open>()
    val openProductActivityAction: LiveData<Open> get() = _openProductActivityAction

    // StateFlows
    private val _booksState = MutableStateFlow<List<Book2>>(emptyList())
    val booksState: StateFlow<List<Book2>> = _booksState

    private val _favoritesState = MutableStateFlow<List<Book2>>(emptyList())
    val favoritesState: StateFlow<List<Book2>> = _favoritesState

    private val _categoriesState = MutableStateFlow<List<Category2>>(emptyList())
    val categoriesState: StateFlow<List<Category2>> = _categoriesState

    /**
     * getAll and getCategory both write this flag, so while both run it reads false as soon as
     * either one finishes.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _downloadProgress = MutableStateFlow<Map<String, Float>>(emptyMap())
    val downloadProgress: StateFlow<Map<String, Float>> = _downloadProgress

    /**
     * The flag is cleared in finally, so it drops back to false even when the repository call
     * throws.
     */
    fun getAll(){
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            try {
                val book =  repository.getUserData(Utils.query())
                getLibrary(book)
                _eventStore.value = StoreResult(bookAll = book)
            }finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * If no user ID is available, the method returns before touching either list, so both keep
     * their previous contents. A book can land in both lists, because the favorites check does not
     * depend on purchase or the active flag.
     */
    fun getLibrary(toObjects: List<Book2>) {
        val user = UserManager.getUID() ?: return
        val tempBooks = mutableListOf<Book2>()
        val favorities = mutableListOf<Book2>()
        for (book in toObjects) {
            if (shouldAddToBooks(book, user)) {
                tempBooks.add(book)
            }

            if (book.favorities?.get(user) == true) {
                favorities.add(book)
            }
        }
        _booksState.value = tempBooks
        _favoritesState.value = favorities
    }

    /**
     * String.toBoolean is true only for "true" in any case. A null active value becomes "null" and
     * so counts as false.
     */
    private fun shouldAddToBooks(tempBook: Book2, user: String): Boolean {
        return tempBook.purchase?.get(user) == true &&
                UserManager.isSignedIn() &&
                tempBook.active.toString().toBoolean()
    }

    fun getCategory() {
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            try {
                val category =  repository.getCategory()
                _categoriesState.value = category
                _eventStore.value = StoreResult(category2 = category)
            }finally {
                _isLoading.value = false
            }
        }
    }
    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The cast throws ClassCastException unless the context is an AppCompatActivity. A book with
     * no purchase map counts as not bought.
     */
    fun setupBookOptionsVisibility(context: Context, book: Book2) {
        val filePath = Utils.getPath(context as AppCompatActivity, book.id)
        val fileExits = Utils.fileExists(filePath)
        val isPurchase = book.purchase?.get(UserManager.getUID()) ?: false

        bookOptionsVisibility.value = ViewResults2(
            file = fileExits,
            bought = isPurchase
        )
    }

    /**
     * view and position are used only by the download call. A book whose purchase map is null
     * produces no action at all.
     */
    fun handleBookItemClick(
        book2: Book2,
        position: Int,
        category: List<Category2>,
        view: View,
        context: Context
    ) {
        viewModelScope.launch {
            val book = book2
            val purchase = book.purchase
            if (purchase != null) {
                if (purchase[UserManager.getUID()] != true) {
                    // The category ID is compared as a string with documentId. If no category
                    // matches, or its descricao is null, no product event is posted.
                    val category = category.find { it.documentId == book.categoryId.toString() }
                    if (category != null) {
                        category.descricao?.let {
                            openProductActivity( book, it)
                        }
                    }
                } else {
                    val filePath = Utils.getPath(context as AppCompatActivity, book.id)
                    val fileExists = Utils.fileExists(filePath)
                    if (fileExists) {
                        ReaderActivity2.openBook(context, book)
                    } else {
                        ReaderActivity.downloadBook(context, book, view, position, false)
                    }
                }
            }
        }

    }

    /**
     * The event is set from viewModelScope, which runs on the main thread, so setting the LiveData
     * value directly is allowed.
     */
    private fun openProductActivity( book: Book2, categoryDescription: String) {
        _openProductActivityAction.value = Open(
            book = book,
            category = categoryDescription,
        )
    }
    /**
     * Sorting by a Boolean puts true after false, so descending order puts downloaded books first.
     * Because the sort is stable, the earlier order holds within each group: [A not downloaded, B
     * downloaded, C not downloaded] becomes [B, A, C].
     */
    fun filterByDownload() {
        viewModelScope.launch {
            val currentList = _booksState.value.toMutableList()
            if (currentList.size > 1) {
                // Downloaded books first
                currentList.sortByDescending { book ->
                    Utils.fileExists(Utils.getPath(context as AppCompatActivity, book.id))
                }
            }
            // A new list is assigned, not the old one changed in place. StateFlow compares by
            // equality, so when the order does not change, no new value is emitted.
            _booksState.value = currentList

        }
    }


    /**
     * The sort is stable, so books with equal titles keep their current order.
     */
    fun filterByTitle() {
        viewModelScope.launch {
            val currentList = _booksState.value.toMutableList()
            if (currentList.size > 1) {
                currentList.sortBy {
                    it.title
                }
            }
            _booksState.value = currentList
        }
    }

    fun filterByAuthor() {
        viewModelScope.launch {
            val currentList = _booksState.value.toMutableList()
            if (currentList.size > 1) {
                currentList.sortBy {
                    it.author
                }

            }
            _booksState.value = currentList
        }
    }

    /**
     * The map is copied and then reassigned, because changing the current map in place would not
     * emit a new state. With progress {"a": 0.2}, updating "a" to 0.5 emits {"a": 0.5}.
     */
    fun updateDownloadProgress(bookId: String, progress: Float) {
        val currentProgress = _downloadProgress.value.toMutableMap()
        currentProgress[bookId] = progress
        _downloadProgress.value = currentProgress
    }

    /**
     * Removing an ID that is not in the map still emits a copy with the same entries, and
     * StateFlow drops it as equal.
     */
    fun clearDownloadProgress(bookId: String) {
        val currentProgress = _downloadProgress.value.toMutableMap()
        currentProgress.remove(bookId)
        _downloadProgress.value = currentProgress
    }

    /**
     * Each view model gets a new LibraryRepository over a new LibraryDataSource, along with the
     * context passed to the factory. Any other requested class causes an IllegalArgumentException.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(LibraryViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return LibraryViewModel(
                    context,
                    LibraryRepository(LibraryDataSource())
                ) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}

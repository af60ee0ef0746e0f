/*
 * Holds the category list, the book list and one loading/success/error state for screens, all
 * filled through the repository inside viewModelScope coroutines. getCategory fills categories.
 * listBooks builds a Firestore query on "books" filtered by categoryId, fills books, then posts a
 * StoreResult that pairs those books with a fresh category fetch. Both methods set Loading first
 * and then Success or Error on the same uiState flow, so overlapping calls overwrite each other's
 * state. Factory builds the view model with a repository over a new CategoryDataSource.
 */
package br.com.ralrilia.reader.ui.categories

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.data.CategoryDataSource
import br.com.ralrilia.reader.data.CategoryRepository
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.StoreResult
import br.com.ralrilia.reader.ui.UiState
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CategoriesViewModel(
    private val context: Context,
    private val repository: CategoryRepository
) : ViewModel() {
    /**
     * Elements may be null as the type allows; the list stays empty until a getCategory call
     * succeeds.
     */
    private val _categories = MutableStateFlow<List<Category2?>>(emptyList())
    val categories: StateFlow<List<Category2?>> = _categories.asStateFlow()

    private val _books = MutableStateFlow<List<Book2?>>(emptyList())
    val books: StateFlow<List<Book2?>> = _books.asStateFlow()

    /**
     * Starts as Loading before any call is made, so a screen observing it shows loading until the
     * first load ends.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * This is LiveData rather than StateFlow, so listBooks must use postValue from its IO
     * coroutine; observers then get the value on the main thread.
     */
    private val _eventStore: MutableLiveData<StoreResult> = MutableLiveData()

    val eventStore: LiveData<StoreResult> = _eventStore

    /**
     * Loads categories on the main dispatcher and sets Success; a failure sets Error and leaves the
     * last list in place.
     */
    fun getCategory() {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading
                val categoryList = repository.getCategory()
                _categories.value = categoryList
                _uiState.value = UiState.Success("Sucesso")
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "Erro desconhecido")
            }
        }
    }

    fun listBooks(categoryId: Int) {
        // Runs on the IO dispatcher; StateFlow values can be set from any thread, which is why
        // only the LiveData below needs postValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _uiState.value = UiState.Loading
                val query = query(categoryId)
                val bookList = repository.getBooks(query)
                // books is updated before the second category fetch, so if that fetch throws,
                // books keeps the new list, no event is posted and the state becomes Error.
                _books.value = bookList
                // The View screen (CategoriesActivity) reads books and categories together from eventStore.
                _eventStore.postValue(StoreResult(bookAll = bookList, category2 = repository.getCategory()))
                _uiState.value = UiState.Success("Sucesso")
            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "Erro desconhecido")
            }
        }
    }

    /**
     * Applies persistence, host and SSL settings to the shared FirebaseFirestore instance on each
     * call, then filters "books" on field categoryId; for example, 3 matches documents whose
     * categoryId equals 3.
     */
    private fun query(categoryId: Int): Query {
        val settings = FirebaseFirestoreSettings.Builder()
            .setPersistenceEnabled(true)
            .setHost("firestore.googleapis.com")
            .setSslEnabled(true)
            .build()
        FirebaseFirestore.getInstance().firestoreSettings = settings
        val reference: CollectionReference = FirebaseFirestore.getInstance().collection("books")
        return reference.whereEqualTo("categoryId", categoryId)
    }

    /**
     * The context is only passed through to the view model; a request for any other ViewModel
     * class throws IllegalArgumentException.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CategoriesViewModel::class.java)) {
                val repository = CategoryRepository(CategoryDataSource())
                // This cast is unchecked, but the isAssignableFrom check above guarantees it
                // matches the requested class.
                return CategoriesViewModel(context, repository) as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}

/*
 * Holds the search screen's state as read-only StateFlows, each backed by a private or internal
 * MutableStateFlow that this class writes. loadBooks caches the Firestore "books" collection in
 * _allBooks, and doSearch and updateSuggestedBooks work over that cached list rather than querying
 * again. The search history is kept in Prefs under one key, and every change to it redraws the
 * suggestions, so suggestions appear only once both the history and the books are loaded. filter
 * narrows whatever searchResults already holds, so it needs a prior doSearch or getAll. Load
 * failures either show a toast or are dropped silently.
 */
package br.com.ralrilia.reader.ui.search

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.data.SearchDataSource
import br.com.ralrilia.reader.data.SearchRepository
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.SearchItem
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.toast
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Keeps the Context given by Factory for toasts and Prefs access.
 */
class SearchViewModel(
    internal val context: Context
) : ViewModel() {

    private val repository = SearchRepository(SearchDataSource())
    private val _searchResults = MutableStateFlow<List<Book2>>(emptyList())
    val searchResults: StateFlow<List<Book2>> = _searchResults.asStateFlow()

    private val _suggestedBooks = MutableStateFlow<List<Book2>>(emptyList())
    val suggestedBooks: StateFlow<List<Book2>> = _suggestedBooks.asStateFlow()

    /**
     * Internal rather than private, so code in the same module can set the history without going
     * through Prefs.
     */
    internal val _searchHistory = MutableStateFlow<List<SearchItem>>(emptyList())
    val searchHistory: StateFlow<List<SearchItem>> = _searchHistory.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _categories = MutableStateFlow<List<Category2>>(emptyList())
    val categories: StateFlow<List<Category2>> = _categories.asStateFlow()

    private val _allBooks = MutableStateFlow<List<Book2>>(emptyList())
    val allBooks: StateFlow<List<Book2>> = _allBooks.asStateFlow()

    /**
     * Used by getAll; loadBooks asks FirebaseFirestore for the instance again instead.
     */
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    fun loadBooks() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val collection = FirebaseFirestore.getInstance()
                    .collection("books")
                // Suggestions are recomputed only after the new book list is stored, since they
                // filter _allBooks.
                _allBooks.value = repository.getAll(collection)
                updateSuggestedBooks()
            } catch (e: Exception) {
                context.toast("Erro ao carregar livros")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Takes the five newest history entries (history is kept newest first), gathers every book
     * whose title or author contains any of those queries ignoring case, drops repeats by
     * documentID and keeps the first five. Example: two queries matching two books each give four
     * books, while three matches each give only the first five. An empty history or an empty book
     * list gives an empty list.
     */
    internal fun updateSuggestedBooks() {
        viewModelScope.launch {
            val recentSearches = _searchHistory.value.take(5)
            val suggestions = recentSearches.flatMap { search ->
                _allBooks.value.filter {
                    // A null author never matches, so such books can match only by title.
                    it.title.contains(
                        search.query,
                        ignoreCase = true
                    ) || (it.author?.contains(search.query, ignoreCase = true) == true)
                }
            }.distinctBy { it.documentID }.take(5)

            _suggestedBooks.value = suggestions
        }
    }

    fun doSearch(query: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Hands the repository the cached list from loadBooks, not a Firestore collection,
                // so results reflect whatever was last loaded.
                val books = repository.getData(_allBooks.value, query)
                _searchResults.value = books
            } catch (e: Exception) {
                context.toast("Erro ao realizar busca")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun getAll() {
        // Writes to searchResults, not _allBooks, so doSearch and the suggestions do not see these
        // books.
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            try {
                val collection = db.collection("books")
                val books = repository.getAll(collection)
                _searchResults.value = books
            } catch (e: Exception) {
                // Erro ignorado
            } finally {
                _isLoading.value = false
            }
        }
    }


    fun getCategory() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // On failure the previous category list stays in place.
                val categoryList = repository.getCategory()
                _categories.value = categoryList
            } catch (e: Exception) {
                // Erro ignorado
            }
        }
    }


    fun openKeyboard(activity: AppCompatActivity, searchView: SearchView) {
        viewModelScope.launch(Dispatchers.Main) {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun getTextNormalized(text: String): String {
        return Utils.removeAccents(text)
    }

    fun filter(search: String) {
        // The query is lowercased then normalized, while titles and authors are normalized then
        // lowercased, before the contains check.
        val filterString = getTextNormalized(search.lowercase())
        var filteredList = _searchResults.value

        filteredList = filteredList.filter {
            // Books with an empty title are dropped even when their author would match.
            if (it.title.isNotEmpty()) {
                val title = getTextNormalized(it.title).lowercase()
                val author = it.author?.let { it1 -> getTextNormalized(it1).lowercase() }
                return@filter title.contains(filterString) || (author?.contains(filterString) == true)
            }
            false
        }

        // Replaces the results with the narrowed list, so a later, shorter query cannot bring back
        // removed books without another doSearch or getAll.
        _searchResults.value = filteredList
    }

    fun addToSearchHistory(query: String) {
        // Blank queries are ignored; others are stored trimmed.
        if (query.isBlank()) return

        viewModelScope.launch(Dispatchers.IO) {
            val newSearch = SearchItem(query.trim())
            val currentHistory = _searchHistory.value.toMutableList()

            currentHistory.removeAll { it.query == newSearch.query } // Remove duplicatas
            currentHistory.add(0, newSearch) // Adiciona no topo

            // Example: ten saved entries plus a new query not yet present make eleven, and the
            // oldest is dropped.
            val updatedHistory = currentHistory.take(10) // Mantém só os últimos 10
            _searchHistory.value = updatedHistory
            // Saved after the flow is updated, so Prefs holds the same list of at most ten.
            Prefs(context).setHistory("SEARCHHISTORYKEY", updatedHistory)

            updateSuggestedBooks()
        }
    }


    fun removeFromSearchHistory(query: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val currentHistory = _searchHistory.value.toMutableList()
            // Matches the exact query text, with no trimming or case folding.
            currentHistory.removeAll { it.query == query }
            _searchHistory.value = currentHistory

            Prefs(context).setHistory("SEARCHHISTORYKEY", currentHistory)
            updateSuggestedBooks()
        }
    }


    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }


    fun getSearchHistory() {
        viewModelScope.launch(Dispatchers.IO) {
            val savedHistory = Prefs(context).getHistory("SEARCHHISTORYKEY")
            // Repeats are removed by SearchItem equality before the list is shown.
            _searchHistory.value = savedHistory.distinct()
            // Suggestions come from the history, so they are drawn again once it is loaded.
            updateSuggestedBooks()
        }
    }

    /**
     * Appends the query to the given list, changing it in place, runs it through
     * Utils.removeDuplicatesSearch and saves it under the same key; _searchHistory and the
     * suggestions stay as they were until getSearchHistory runs again.
     */
    fun filterCache(query: String, searchHistory: MutableList<SearchItem> = mutableListOf<SearchItem>()) {
        searchHistory.add(SearchItem(query))
        Utils.removeDuplicatesSearch(searchHistory)

        searchHistory.distinct()

        Prefs(context).setHistory("SEARCHHISTORYKEY", searchHistory)
    }

    /**
     * Lets a ViewModelProvider build SearchViewModel with a Context, which the default factory
     * cannot pass.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
                return SearchViewModel(context) as T
            }
            // Any class that SearchViewModel is not assignable to ends here with an exception.
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}

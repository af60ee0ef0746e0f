/*
 * Runs the book search screen: a SearchView with a saved query history, and a results list filled
 * from the "books" Firestore collection. Typed text is tracked by onQueryTextChange, and
 * submitting runs doSearch. doSearch saves the query to history through Prefs and replaces the
 * shared results list on a coroutine. History entries call back through CentralCustomListener,
 * either to re-run their query or to remove themselves. The history is stored under one Prefs key
 * that is read in onCreate and written after every add or remove.
 */
package br.com.ralrilia.reader.ui.search

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.data.SearchDataSource
import br.com.ralrilia.reader.data.SearchRepository
import br.com.ralrilia.reader.databinding.ActivitySearchBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.SearchItem
import br.com.ralrilia.reader.ui.adapter.SearchAdapter
import br.com.ralrilia.reader.ui.adapter.SearchHistoryAdapter
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.FUtils
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch

class SearchActivity : AppCompatActivity(), View.OnClickListener,
    SearchView.OnQueryTextListener, CentralCustomListener.OnSearchListener,
    CentralCustomListener.OnSearchRemoveListener {

    private val db = FirebaseFirestore.getInstance()
    /**
     * The same list instance is handed to SearchAdapter, so doSearch must mutate it rather than
     * reassign it.
     */
    private var mListAux = mutableListOf<Book2>()
    private lateinit var binding: ActivitySearchBinding
    private lateinit var searchViewModel: SearchViewModel
    private var query: String? = null
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var historyAdapter: SearchHistoryAdapter

    val books = mutableListOf<Book2>()
    private val categoryList = mutableListOf<Category2>()
    /**
     * Backs the history adapter directly and is the list persisted under "SEARCHHISTORYKEY".
     */
    private val searchHistory = mutableListOf<SearchItem>()

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registers this activity so history taps and removals reach onSearch and onSearchRemove.
        CentralCustomListener.setOnSearchListener(this)
        CentralCustomListener.setOnSearchRemoveListener(this)

        val searchText = binding.searchView.findViewById<EditText>(R.id.search_src_text)
        searchText.setTextColor(Color.BLACK)
        searchText.setHintTextColor(Color.BLACK)

        setSupportActionBar(binding.toolbarSearch)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        searchViewModel = ViewModelProvider(
            this, SearchViewModel.Factory(this)
        ).get(SearchViewModel::class.java)

        sharedPreferences = getSharedPreferences("MySearchHistory", 0)
        val prefs = Prefs(this)
        val prefsHistory: MutableList<SearchItem>? = prefs.getHistory("SEARCHHISTORYKEY")

        with(searchHistory){
            clear()
            prefsHistory?.distinct()
            if (prefsHistory != null) addAll(prefsHistory)
        }

        binding.apply {

            recyclerViewSearchHistory.run {
                // reverseLayout stacks items from the bottom up, so the entry appended last by
                // filterCache appears above older ones.
                layoutManager = LinearLayoutManager(this@SearchActivity, RecyclerView.VERTICAL, true)
                historyAdapter = SearchHistoryAdapter(searchHistory, this@SearchActivity)
                setHasFixedSize(true)
                adapter = historyAdapter

            }

            recyclerViewSearch.run {
                layoutManager = LinearLayoutManager(this@SearchActivity, RecyclerView.VERTICAL, false)
                adapter = SearchAdapter(mListAux, this@SearchActivity, categoryList)
            }

            progressSearch.visibility = View.GONE
        }
        search()

        searchViewModel.openKeyboard(this, binding.searchView)
    }

    override fun onResume() {
        super.onResume()
        FUtils.instance().setScreenName("Busca")
    }

    /**
     * Binds the SearchView to this activity's searchable configuration, then expands and focuses
     * it, so typing can start at once.
     */
    private fun search() {
        val searchManager: SearchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        binding.searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        binding.searchView.isIconified = false
        binding.searchView.isFocusable = true
        binding.searchView.requestFocus()
        binding.searchView.requestFocusFromTouch()
        binding.searchView.onActionViewExpanded()
        binding.searchView.setOnQueryTextListener(this)
    }

    /**
     * Appends the query, runs Utils.removeDuplicatesSearch on the list, and saves the whole list,
     * so the stored history always matches the in-memory one.
     */
    private fun filterCache(query: String) {
        val item = SearchItem(query)

        searchHistory.add(item)
        Utils.removeDuplicatesSearch(searchHistory)
        searchHistory.distinct()

        val prefs = Prefs(this)
        prefs.setHistory("SEARCHHISTORYKEY", searchHistory)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View?) {
        if (view != null) {
            if (view.id == android.R.id.home) {
                onBackPressed()
                finish()
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        binding.searchView.clearFocus()
        binding.progressSearch.visibility = View.VISIBLE

        // The search uses the text last recorded by onQueryTextChange, not the submitted argument.
        // If nothing was recorded, the method returns before hiding the history. Returning false
        // lets the SearchView go on with its default submit handling.
        this.query?.let { doSearch(it) }?: return false

        binding.recyclerViewSearchHistory.visibility = View.GONE

        if (query != null) {
            // The analytics event uses the submitted argument, and is skipped when it is null.
            FUtils.instance().sendEventSearch("Busca", query)
        }
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {

        // A null text leaves the stored query unchanged and reports the change as handled.
        newText?.let {
            this.query = it
        } ?: return true

        return false
    }

    /**
     * Saves the query to history, then loads and filters books off the main thread.
     */
    private fun doSearch(search: String) {

        Utils.removeAccents(search)
        filterCache(search)

        searchViewModel.getCategory()
        // getData normalizes title and query alike, so it takes the query as typed.
        lifecycleScope.launch {
            val repository = SearchRepository(SearchDataSource())
            // Any failure in loading or filtering turns into an empty result list, so the screen
            // shows no matches instead of crashing.
            val found = runCatching { repository.getData(repository.getAll(db.collection("books")), search) }.getOrDefault(emptyList())
            mListAux.clear()
            mListAux.addAll(found)
            // The adapter holds mListAux itself, so a full refresh after clear and addAll is
            // enough to show the new results.
            binding.recyclerViewSearch.adapter?.notifyDataSetChanged()
            binding.progressSearch.visibility = View.GONE
        }
 }

    override fun onSearch(searchItem: SearchItem) {
        // setQuery with submit set to true fires onQueryTextChange and then onQueryTextSubmit, so
        // a tapped history entry runs a full search.
        binding.searchView.setQuery(searchItem.query, true)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onSearchRemove(searchItem: SearchItem, layoutPosition: Int) {

        // layoutPosition is used directly as the index into searchHistory. The list is then saved
        // again so the removal persists.
        searchHistory.removeAt(layoutPosition)
        historyAdapter.notifyDataSetChanged()

        val prefs = Prefs(this)
        prefs.setHistory("SEARCHHISTORYKEY", searchHistory)
    }
}

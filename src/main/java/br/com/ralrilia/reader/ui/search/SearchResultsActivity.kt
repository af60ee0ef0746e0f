/*
 * Runs a search screen. When it is started with a search intent, it saves the query in the
 * recent-suggestions provider and passes it to doSearch. Its toolbar menu adds an expanded
 * SearchView tied to this activity's searchable configuration, and text submitted from that view
 * appears in a toast. The searchView field is set only in onCreateOptionsMenu, so reading it
 * before the menu exists throws.
 */
package br.com.ralrilia.reader.ui.search

import android.app.SearchManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SearchView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.util.MySuggestionsProvider

@Suppress("DEPRECATION")
class SearchResultsActivity : AppCompatActivity() {
    private lateinit var mToolbar: Toolbar

    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)
        mToolbar = findViewById(R.id.toolbarSearch)
        mToolbar.setTitle("Busca")
        // Color.parseColor throws IllegalArgumentException if the colorAccent string is not a
        // valid color string.
        mToolbar.setTitleTextColor(Color.parseColor(getString(R.string.colorAccent)))
        setSupportActionBar(mToolbar)

        // Get the intent, verify the action and get the query
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // The !! throws if the intent is null. Any action other than ACTION_SEARCH is ignored, so
        // nothing is saved or searched.
        if (Intent.ACTION_SEARCH == intent!!.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            Log.v("LOG_TAG", "handleIntent(): query = $query")
            // Salva o termo no provider de sugestões recentes.
            val suggestions = SearchRecentSuggestions(
                this,
                MySuggestionsProvider.AUTHORITY, MySuggestionsProvider.MODE
            )
            // The second argument is the optional second suggestion line, so a saved query has
            // only one line.
            suggestions.saveRecentQuery(query, null)
            // Faz a busca usando o termo.
            doSearch(query)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_searchable_activity, menu)

        // Get the SearchView and set the searchable configuration
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager

        val searchItem = menu.findItem(R.id.action_search)
        // The !! throws if the menu has no action_search item. The cast throws unless its action
        // view is an android.widget.SearchView.
        searchView = searchItem!!.actionView as SearchView
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.queryHint = getString(R.string.search_hint)
        searchView.isFocusable = true
        // Setting isIconified to false and calling onActionViewExpanded open the field already
        // expanded, so the user can type without tapping the icon first.
        searchView.isIconified = false
        searchView.requestFocus()
        searchView.requestFocusFromTouch()
        searchView.onActionViewExpanded()
        // Get the SearchView text field.
        val searchPlate: EditText = searchView.findViewById(
            searchView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        )

        // This listener returns true for every editor action, so it consumes each one, not only
        // IME_ACTION_SEARCH.
        searchPlate.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(v!!.text.toString())) {
                    Toast.makeText(applicationContext, v.text, Toast.LENGTH_LONG).show()
                }
            }
            true
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(search: String?): Boolean {
                Toast.makeText(applicationContext, search, Toast.LENGTH_LONG).show()
                // Returning true tells the SearchView the submit was handled here, so it skips its
                // default action.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Returning false lets the SearchView handle text changes itself.
                return false
            }
        })
        // Returning true makes the inflated menu visible.
        return true
    }

    private fun doSearch(query: String?) {
    }
}

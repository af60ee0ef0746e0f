/*
 * Shows a grid of active books from the Firestore "books" collection and lets the toolbar search
 * narrow it by title, ignoring case and accents. The full list lives in the companion's mBookList,
 * which newInstance fills before the fragment is built. When mBookList is absent, onViewCreated
 * fetches the collection, and each successful fetch also refills MainActivity.bookList. Search
 * results go into mListAux, and collapsing, closing or unfocusing the search swaps the adapter
 * back to the full list. Swipe refresh fetches again, and onStart asks Firebase Dynamic Links for
 * a pending link.
 */
package br.com.ralrilia.reader.ui.fragment

import android.app.SearchManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SearchView
import android.widget.Toast
import android.widget.Toolbar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.FragmentStoreBinding
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.ui.adapter.RecyclerViewAdapter
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.product.ProductActivity
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.util.extension.withCalculatedColumns

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings

import java.util.Locale

import timber.log.Timber

/**
 * The fragment is its own listener for toolbar and menu clicks, search close, focus changes, swipe
 * refresh and store updates, so each callback below works on the same fields.
 */
class StoreFragment : Fragment(),
        Toolbar.OnMenuItemClickListener,
        SearchView.OnCloseListener,
        View.OnFocusChangeListener,
        SwipeRefreshLayout.OnRefreshListener, CentralCustomListener.OnUpdateStoreListener,
        androidx.appcompat.widget.Toolbar.OnMenuItemClickListener,
        MenuItem.OnMenuItemClickListener {

    /**
     * Set in onCreateView, so any use of binding before then throws the lateinit access error.
     */
    private lateinit var _binding: FragmentStoreBinding

    val binding: FragmentStoreBinding get() = _binding

    /**
     * Holds the current search matches. filterBooks clears and refills it on each call, and
     * clicking the search item also clears it.
     */
    var mListAux: MutableList<Book>? = arrayListOf()

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registers this instance as the shared store listener. onRefresh fetches again only while
        // some listener is registered.
        CentralCustomListener.setOnUpdateStoreListener(this)

        val settings = FirebaseFirestoreSettings.Builder()
            .setPersistenceEnabled(true)
            .setCacheSizeBytes(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED)
            .build()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentStoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setProgress()

        binding.toolbarStore.setLogo(R.drawable.store)
        binding.toolbarStore.title = " " + getString(R.string.titleStore)
        binding.toolbarStore.setTitleTextColor(Color.parseColor(getString(R.string.colorAccent)))

        // menu searchable
        binding.toolbarStore.inflateMenu(R.menu.menu_searchable_activity)

        binding.toolbarStore.menu.findItem(R.id.action_search).setOnMenuItemClickListener(this)
        binding.toolbarStore.menu.findItem(R.id.action_search).setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // setQuery with "" also fires onQueryTextChange, which filters by an empty string. The
            // adapter is then set to the full mBookList, so the full list is what shows after
            // collapse.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                var searchView = binding.toolbarStore.menu
                    .findItem(R.id.action_search)
                    .actionView as SearchView?
                searchView!!.clearFocus()
                searchView.setQuery("", false)
                binding.storeList.adapter = RecyclerViewAdapter(mBookList!!, activity )
                return true
            }

        })
        // The searchable info comes from the host activity's component. isIconified false and
        // onActionViewExpanded open the search field at once.
        val service = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = (binding.toolbarStore.menu
            .findItem(R.id.action_search)
            .actionView as SearchView?)!!
        searchView.setSearchableInfo(service.getSearchableInfo(requireActivity().componentName))
        searchView.queryHint = getString(R.string.search_hint)
        searchView.isFocusable = true
        searchView.isIconified = false
        searchView.requestFocus()
        searchView.requestFocusFromTouch()
        searchView.onActionViewExpanded()

        // Looks up the SearchView's inner text field by its framework id name. The keyboard search
        // action filters only non-empty text and always reports the action as handled.
        searchView.findViewById<EditText>(searchView.context.resources.getIdentifier("android:id/search_src_text", null, null)).let {
            it.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v!!.text.toString())) {
                        filterBooks(v.text.toString())
                    }
                }
                true
            }
        }

        searchView.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                // Filters on every keystroke. An empty string is contained in every title, so
                // clearing the text lists each book whose title is not empty.
                override fun onQueryTextChange(search: String?): Boolean {
                    search?.let {
                        filterBooks(it)
                    }
                    return false
                }
                // A submit only shows the query as a toast. Returning true tells the SearchView
                // the submit was handled.
                override fun onQueryTextSubmit(search: String?): Boolean {
                    Toast.makeText(activity, search, Toast.LENGTH_LONG).show()
                    return true
                }
            }
        )

        searchView.onFocusChangeListener = this
        searchView.setOnCloseListener(this)

        // Starts as a 3-column grid, and the layout manager returned by withCalculatedColumns is
        // the one installed.
        binding.storeList.layoutManager = GridLayoutManager(activity, 3).withCalculatedColumns(activity, true)
        binding.storeList.setHasFixedSize(false) // tamanho da lista não é fixa
        binding.storeList.isNestedScrollingEnabled = false

        // mBookList is set through newInstance; when the system recreates the fragment without it,
        // the list starts empty and retrieveData fills it.
        if (mBookList == null) {
            mBookList = arrayListOf()
            retrieveData(booksReference())
        }
        // When a fetch was just started, this first shows the empty list. retrieveData swaps in a
        // new adapter once the documents arrive.
        binding.storeList.adapter = RecyclerViewAdapter(mBookList!!, activity)

        // Hidden right away because retrieveData returns before its fetch completes.
        unsetProgress()

        binding.swipeRefreshStore.setOnRefreshListener(this)

        // refreshedList is set by newInstance, so a fragment built after a refresh starts with the
        // spinner stopped.
        if (refreshedList) {
            binding.swipeRefreshStore.isRefreshing = false
        }

    }

    override fun onStart() {
        super.onStart()
        getDynamicLinkFromFirebase()
    }

    private fun getDynamicLinkFromFirebase() {
        val intent = Intent(activity, ProductActivity::class.java)
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(requireActivity()) { pendingDynamicLinkData ->
                Log.i("ProductActivity", "We have a Dynamic Link")
                // With no pending link the data is null and deepLink stays null, so the block
                // below is skipped.
                var deepLink: Uri? = null
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                }

                deepLink?.let {
                    Log.i("ProductActivity", "Here the Dynamuc link \n$it")
                    val id = it.getQueryParameter("id")
                    val image = it.getQueryParameter("image")
                }
            }
            .addOnFailureListener(requireActivity()) { e ->
                Log.w(ContentValues.TAG, "getDynamicLink:onFailure", e)
            }
    }

    /**
     * The bar is reset to 0 when shown and set to 100 when hidden.
     */
    private fun setProgress() {
        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.progress = 0
    }

    private fun unsetProgress() {
        binding.progressBar.visibility = View.GONE
        binding.progressBar.progress = 100
    }

    /**
     * The spinner is turned off right after the fetch starts, not when it finishes, because get()
     * is asynchronous.
     */
    override fun onRefresh() {
        binding.swipeRefreshStore.isRefreshing = true
        CentralCustomListener.getOnUpdateStoreListener()?.run {
            retrieveData(booksReference())
            binding.swipeRefreshStore.isRefreshing = false
        }
    }

    override fun onUpdateStore() {
    }

    /**
     * On success, the shared MainActivity.bookList is cleared and refilled with active books only,
     * and mBookList then points at that same list object. A failure only logs, so the shown list
     * stays as it was.
     */
    private fun retrieveData(collectionReference: CollectionReference) {
        collectionReference
            .get()
            .addOnSuccessListener {

                MainActivity.bookList.clear()
                for (document in it) {
                    val book = Book(query = document)
                    if (book.active) {
                        MainActivity.bookList.add(book)
                    }
                }

                mBookList = MainActivity.bookList

                binding.storeList.adapter = RecyclerViewAdapter(mBookList!!, activity)
            }
            .addOnFailureListener {
                Timber.e("Falha na comunicação com o Firebase.")
            }
    }

    /**
     * Example: the query "Memórias" and the title "Memorias Postumas" both pass through
     * removeAccents and are lowercased with Locale.ROOT, so the book matches. Books with an empty
     * title are never matched.
     */
    private fun filterBooks(search: String) {
        mListAux?.clear()
        val normalizedSearch = getTextNormalized(search)
        for (i in 0 until mBookList!!.size) {
            if (mBookList!![i].title != "") {
                val currentBookName = getTextNormalized(mBookList!![i].title)
                if (currentBookName.lowercase(Locale.ROOT).contains(normalizedSearch.lowercase(Locale.ROOT))) {
                    mListAux!!.add(mBookList!![i])
                }
            }
        }
        if (mListAux!!.isEmpty()) {
        }
        binding.storeList.adapter = RecyclerViewAdapter(mListAux!!, activity)
        // A new adapter is installed over mListAux, so the grid shows only the matches.
        binding.storeList.adapter!!.notifyDataSetChanged()
    }

    private fun getTextNormalized(text: String): String {
        return Utils.removeAccents(text);
    }

    private fun booksReference() : CollectionReference {
        // Builds a new reference from the default Firestore instance on each call.
        return FirebaseFirestore.getInstance().collection("books")
    }

    companion object {
        /**
         * These companion fields are shared by every instance, and a fragment the system recreates
         * in the same process still sees them.
         */
        var mBookList: MutableList<Book>? = null
        var refreshedList = false

        /**
         * Sets both companion fields before building the fragment, so its onViewCreated reads the
         * list given here.
         */
        fun newInstance(dataList: MutableList<Book>, refreshedList: Boolean = false): StoreFragment {
            mBookList = removeInactiveBooks(dataList)
            this.refreshedList = refreshedList
            return StoreFragment()
        }

        /**
         * Copies only books whose active flag is true into a new list and leaves the input list as
         * it was.
         */
        private fun removeInactiveBooks(data: MutableList<Book>) : MutableList<Book> {
            val list = mutableListOf<Book>()
            for (book in data) {
                if (book.active) {
                    list.add(book)
                }
            }
            return list
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            // Clicking the search item drops the matches from any earlier search.
            mListAux!!.clear()
            return true
        }
        return false
    }


    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Losing focus restores the full list, even while query text remains.
        if (!hasFocus) {
            binding.storeList.adapter = RecyclerViewAdapter(mBookList!!, activity)
        }
    }

    override fun onClose(): Boolean {
        // Returning true tells the SearchView this listener replaces its default close handling.
        binding.storeList.adapter = RecyclerViewAdapter(mBookList!!, activity)
        return true
    }
}

/*
 * Shows the books of one category in a view-based RecyclerView. onCreate reads the category id and
 * title from the launching intent's extras and sets up the toolbar. It then asks
 * CategoriesViewModel for the categories and, when an id was passed, for that category's books,
 * and observes eventStore. Each emitted result shows any error or success text as a toast and
 * replaces the local category and book lists with whichever lists it carries. It then rebuilds the
 * list through recyclerView(), which hands both lists to CategoryAdapter.
 */
package br.com.ralrilia.reader.ui.categories

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.ActivityAllCategoriesBinding
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.adapter.CategoryAdapter
import br.com.ralrilia.reader.utils.FUtils
import kotlinx.coroutines.launch

class CategoriesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAllCategoriesBinding
    private lateinit var categoriesViewModel: CategoriesViewModel
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var categoriesTitle: String
    private var categoryId: String? = null
    /**
     * Local copies of the latest lists from eventStore; each is cleared and refilled only when a
     * result carries that list, so the adapter receives the most recent full list.
     */
    private val category = mutableListOf<Category2>()
    private val books = mutableListOf<Book2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllCategoriesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        categoryAdapter = CategoryAdapter(this)

        setSupportActionBar(binding.toolbarMain)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        if (intent != null) {
            if (intent.extras != null) {

                // Both extras are read with getSerializable and cast to String; the id is later
                // parsed with Integer.parseInt, so it has to be a decimal text such as "12".
                categoryId = intent.extras?.getSerializable("ALLCATEGORIESTEXT") as String
                categoriesTitle = intent.extras?.getSerializable("ALLCATEGORIESTITLE") as String

                // An empty title leaves the action bar's default title in place.
                if (categoriesTitle.isNotEmpty()) {
                    supportActionBar?.title = categoriesTitle
                }
            }
        }

        categoriesViewModel = ViewModelProvider(
            this, CategoriesViewModel.Factory(applicationContext)
        )[CategoriesViewModel::class.java]

        // The progress bar is shown before loading and is hidden only when a result carrying
        // bookAll arrives.
        binding.progressAllCategories.visibility = View.VISIBLE
        categoriesViewModel.getCategory()
        // The book load and the eventStore observer are set up only when a category id was passed.
        if (categoryId != null) {
            categoriesViewModel.listBooks(Integer.parseInt(categoryId!!))
            observerView()
        }
    }

    override fun onResume() {
        super.onResume()
        FUtils.instance().setScreenName("Categorias")
    }

    private fun observerView() {
        // Observing with the activity as lifecycle owner delivers results only while it is active
        // and drops the observer when it is destroyed.
        categoriesViewModel.eventStore.observe(this@CategoriesActivity) { result ->
            if (result == null) {
                return@observe
            }
            result.error?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
            result.success?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }

            // A result may carry either list, both, or neither; a list it lacks keeps its previous
            // contents.
            result.category2?.let {
                category.clear()
                category.addAll(it)
            }
            result.bookAll?.let {
                books.clear()
                books.addAll(it)
                binding.progressAllCategories.visibility = View.GONE
            }

            // The list is rebuilt after every non-null result, including one that only carries a
            // toast message.
            lifecycleScope.launch {
                recyclerView()
            }
        }
    }

    /**
     * Each call sets a new vertical LinearLayoutManager, passes both current lists to the adapter
     * and reattaches it.
     */
    fun recyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView_all_categories)
        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        categoryAdapter.add(books, category)
        recyclerView.adapter = categoryAdapter
    }

    /**
     * Returns true for every item, so every menu selection counts as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            finish()
        }
        return true
    }
}

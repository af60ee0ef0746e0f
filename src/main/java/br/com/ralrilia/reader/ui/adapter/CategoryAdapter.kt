/*
 * Shows books in a RecyclerView and opens the product screen for a tapped book together with its
 * category. add swaps in a new book list and category list together and refreshes every row. Each
 * row binds one book, and its click handler looks up that book's category among the stored
 * categories. The row count follows books only, so the category list may have any length, even
 * zero.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.databinding.ItemAllCategoriesBinding
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.utils.extension.loadUrl

class CategoryAdapter(private val context: Context) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * Drives getItemCount, while category serves only as a lookup table for clicks.
     */
    private val books = ArrayList<Book2>()
    private val category = ArrayList<Category2>()

    /**
     * Both lists are cleared before refilling, so passing empty lists empties the adapter;
     * notifyDataSetChanged redraws every row because no diff is computed.
     */
    fun add(books: List<Book2>, category: List<Category2>) {
        this.books.clear()
        this.category.clear()
        this.books.addAll(books)
        this.category.addAll(category)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAllCategoriesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = books.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(books[position], category)

    inner class ViewHolder(private val binding: ItemAllCategoriesBinding)
        : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        // Set in bind before the listener is attached, so onClick always sees the book of the
        // holder's latest binding, even after recycling.
        private lateinit var mBook2: Book2

        fun bind(book: Book2, category: List<Category2>) {
            mBook2 = book
            with(binding) {
                imgAllCategories.loadUrl(book.coverImage)
                titleAllCategories.text = book.title
                descriptionAllCategories.text = book.description
                // Falls back to autor when author is null or empty; if autor is also null the
                // field shows blank.
                authorAllCategories.text = when {
                    !book.author.isNullOrEmpty() -> {
                        book.author
                    }
                    else -> {
                        book.autor
                    }
                }

                itemView.setOnClickListener(this@ViewHolder)
            }
        }

        override fun onClick(v: View) {
            // categoryId is compared in its string form, e.g. categoryId 7 matches documentId "7".
            val cat = category.firstOrNull { it.documentId == mBook2.categoryId.toString() }
            // With no matching category the tap does nothing.
            if (cat != null) {
                context.startActivity(Intent(context, ProductActivity3::class.java).apply {
                    putExtra("PRODUCT", mBook2)
                    putExtra("CATEGORIES", cat)
                })
            }
        }
    }
}

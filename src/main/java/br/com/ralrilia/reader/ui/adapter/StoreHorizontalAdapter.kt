/*
 * Shows at most ten books of one category in a horizontal row, loading each cover from its URL and
 * filling in title and author. A tap opens ProductActivity3 with the category and the tapped book
 * as extras. The book list is fixed when the adapter is constructed, and StoreAdapter creates a
 * new instance on each category bind.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.ralrilia.reader.databinding.ItemProductBinding
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.utils.extension.loadUrl

import timber.log.Timber

class StoreHorizontalAdapter(
    private val books: List<Book2> = emptyList(),
    private val context: Context,
    private val category: Category2
) : RecyclerView.Adapter<StoreHorizontalAdapter.HorizontalHolder>() {

    inner class HorizontalHolder(private val binding: ItemProductBinding) :
        RecyclerView.ViewHolder(binding.root),View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }
        fun bind(book: Book2) {
            binding.root.run {
                with(binding){
                    imageCover.loadUrl(book.coverImage, 1)
                    textTitleStore.text = book.title
                    // Falls back to autor when author is null or empty.
                    textAuthorStore.text = if(book.author?.isNotEmpty() == true){ book.author }else{ book.autor }


                    val drawable = binding.imageCover.drawable
                    if (drawable != null) {
                        if (drawable is BitmapDrawable) {
                            val coverBitmap = drawable.bitmap

                        }

                    } else {
                        Timber.d("Error loading blur")
                    }

                }
            }
        }

        override fun onClick(v: View?) {
            // layoutPosition indexes the same list that getItemCount caps, so a tap maps to the
            // book shown. The constructor's Context starts the activity, not the view's own
            // context.
            val row = books[layoutPosition]
            context.startActivity(
                Intent(
                    context,
                    ProductActivity3::class.java
                ).putExtra("CATEGORIES", category).putExtra("PRODUCT", row)
            )


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalHolder {
        val binding = ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HorizontalHolder(binding)
    }

    /**
     * Longer lists show only their first ten books, so 14 books give 10 rows, while shorter lists
     * show every book.
     */
    override fun getItemCount() = books.size.coerceAtMost(10)

    override fun onBindViewHolder(holder: HorizontalHolder, position: Int) {
        holder.bind(books[position])
    }
}

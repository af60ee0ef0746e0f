/*
 * Shows search results as rows of title, author and cover, one for each Book2, and opens
 * ProductActivity3 for the tapped book. On each bind, the holder is handed its row's book together
 * with the adapter's whole category list, and it stores both.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.utils.extension.loadUrl

/**
 * With the default empty books list the adapter shows no rows, whatever categoryList holds.
 */
class SearchAdapter(private val books: List<Book2> = arrayListOf(), private val context: Context, private val categoryList: List<Category2> = arrayListOf()) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_search_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = books.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(books[position], categoryList)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private lateinit var book: Book2
        private var categories: List<Category2>? = null

        private val title: TextView = view.findViewById(R.id.title_search)
        private val author: TextView = view.findViewById(R.id.author_search)
        private val img: ImageView = view.findViewById(R.id.img_product)

        fun bind(book: Book2, category: List<Category2>) {
            this.title.text = book.title
            this.author.text = book.author
            this.img.loadUrl(book.coverImage, 1)

            this.categories = category
            // The holder keeps the latest bound book, so after recycling a click opens the item
            // the row currently shows.
            this.book = book
        }

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The Book2 goes under the "PRODUCT" key. book is lateinit, so a click before bind
            // would throw.
            context.startActivity(Intent(context, ProductActivity3::class.java).putExtra("PRODUCT", book))
        }
    }

}

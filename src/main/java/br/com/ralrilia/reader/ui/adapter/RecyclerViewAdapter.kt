/*
 * Binds a list of Book objects to rows inflated through CellBook2Binding, where each row shows
 * only the book's cover image. Each holder stores its book in bind. A tap on the row opens
 * ProductActivity with that book and the cover view, so bind must run before the first click.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.databinding.CellBook2Binding
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.ui.product.ProductActivity
import br.com.ralrilia.reader.utils.extension.loadUrl

class RecyclerViewAdapter(private val books: List<Book>, private val context: Context? = null) :
    RecyclerView.Adapter<RecyclerViewAdapter.BookHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        val binding = CellBook2Binding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookHolder(binding)
    }

    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        holder.bind(books[position])
    }

    override fun getItemCount() = books.size

    inner class BookHolder(private val binding: CellBook2Binding) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener, View.OnLongClickListener {
        private lateinit var mBook: Book

        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        fun bind(book: Book) {
            binding.imageCover.loadUrl(book.coverImage)
            mBook = book
            binding.executePendingBindings()
        }

        override fun onClick(v: View?) {
            // The cast only works if the adapter was built with an AppCompatActivity; the default
            // null context, or any other Context, throws here.
            ProductActivity.showView(context as AppCompatActivity, binding.imageCover, mBook)
        }

        override fun onLongClick(v: View?): Boolean {
            // Returning true marks the long press as handled, so it triggers nothing further.
            return true
        }
    }
}

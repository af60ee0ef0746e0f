/*
 * Shows favorite Book2 items, one row per book, with cover, title and author, plus a download icon
 * or a price line that depend on the signed-in user. onBindViewHolder passes each book to
 * ViewHolder.bind, which stores it and calls fillFields. Row clicks and long clicks look the book
 * up again by layoutPosition and pass it, with the whole category list, to the optional listeners.
 * isDownloaded and isBought belong to the adapter, so each row overwrites them while it is filled.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.databinding.ItemFavLayoutBinding
import br.com.ralrilia.reader.listener.OnClickListener
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.util.Utils
import br.com.ralrilia.reader.utils.extension.loadUrl
import br.com.ralrilia.reader.utils.extension.setImageDrawableWithResource

class FavoritesAdapter(private val context : Context,
                       private val books : List<Book2> = ArrayList(),
                       private val category : List<Category2> = ArrayList(),
                       private var itemClickListener: OnClickListener.OnItemClickListener? = null,
                       private val itemLongClickListener: OnClickListener.OnItemLongClickListener? = null
) : RecyclerView.Adapter<FavoritesAdapter.ViewHolder>(){

    /**
     * Recomputed in fillFields before it is read, so it holds the value for the row filled last.
     */
    private var isDownloaded = false
    private var isBought = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemFavLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = books.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mBook2 = books[position]
        holder.bind(mBook2)
    }

    /**
     * The binding defaults to null, but the superclass call unwraps it with !!, so a binding must
     * always be passed.
     */
    inner class ViewHolder(private val binding: ItemFavLayoutBinding? = null) : RecyclerView.ViewHolder(binding!!.root) {

        private var mBook : Book2? = null

        init {
            // layoutPosition is read at click time, so the listener gets the book shown in the row
            // now, not the one shown when the holder was created.
            binding?.root?.setOnClickListener(View.OnClickListener { view ->

                itemClickListener?.onItemClick(
                    view, layoutPosition,
                    books[layoutPosition], category)
            })
            binding?.root?.setOnLongClickListener(View.OnLongClickListener { view ->
                itemLongClickListener?.onItemLongClick(
                    view, layoutPosition,
                    books[layoutPosition], category)
                // Returning true consumes the long press even when no long-click listener is set.
                true
            })
        }

        fun bind(book2: Book2) {
            mBook = book2
            fillFields(book2)
        }

        private  fun fillFields(book2: Book2){
            binding?.imgFav?.loadUrl(book2.coverImage)
            binding?.titleFav?.text = book2.title
            binding?.authorAllCategories?.text = book2.author

            // With no user signed in, only cover, title and author are written and the download
            // icon and price line are not touched.
            if (UserManager.isSignedIn()) {
                val uid = UserManager.getUID()

                isDownloaded = Utils.fileExists(Utils.getPath(context, book2.id))
                val path = Utils.getPath(context, book2.id)

                val info = arrayListOf<String?>()

                if (book2.purchase != null) {
                    // A missing entry for this uid counts as not bought.
                    isBought = book2.purchase!![uid] ?: false

                    if (isBought){
                        // Download :
                        binding?.imgDownloadFav?.visibility = View.VISIBLE
                        // The done icon needs both an existing file and a non-empty path;
                        // otherwise the download icon is shown.
                        if (!isDownloaded || path.isEmpty()) {
                            binding?.imgDownloadFav?.setImageDrawableWithResource(R.drawable.ic_file_download2)
                        } else {
                            binding?.imgDownloadFav?.setImageDrawableWithResource(R.drawable.ic_file_download_done)
                        }
                    } else {

                        binding?.imgDownloadFav?.visibility = View.GONE
                        val preco = book2.originalValue
                        // originalValue is compared with zero as Double, String, Int and Long, and
                        // any of these means no price. For 12.5 the line reads "Preço - $12.5",
                        // because the first $ is literal.
                        if (preco != 0.0 && preco != "0" && preco != 0 && preco != 0L) {
                            info.add("Preço - $$preco")
                            binding?.txtPrice?.visibility = View.VISIBLE
                        }
                    }

                } else {
                    binding?.imgDownloadFav?.visibility = View.GONE
                    val preco = book2.originalValue
                    if (preco != 0.0 && preco != "0" && preco != 0 && preco != 0L) {
                        info.add("Preço - $$preco")
                        binding?.txtPrice?.visibility = View.VISIBLE
                    }
                }

                if (info.isEmpty()) binding?.txtPrice?.visibility = View.GONE else {
                    binding?.txtPrice?.text = info.joinToString("\n")
                }

            }
        }
    }
    /**
     * Calls notifyItemChanged for every index whose id matches, so duplicate ids are all redrawn
     * and an unknown id changes nothing.
     */
    fun mNotify(mBook2: Book2) {
        for (i in books.indices) {
            val book: Book2 = books[i]
            if (book.id == mBook2.id) {
                notifyItemChanged(i)
            }
        }
    }
}

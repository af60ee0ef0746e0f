/*
 * Lists past search queries, each row showing the query text and a close icon. Taps are not acted
 * on here but forwarded to CentralCustomListener. Tapping the text reports a search for that item,
 * and tapping the close icon reports its removal with the item and its position. The adapter never
 * changes searchHistory itself.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.SearchItem

class SearchHistoryAdapter(private val searchHistory: List<SearchItem> = arrayListOf(), private val context: Context) : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = searchHistory.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(searchHistory[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text: TextView = view.findViewById(R.id.txt_search)
        private val close: ImageView = view.findViewById(R.id.img_close)

        fun bind(searchItem: SearchItem) {
            text.text = searchItem.query

            // Both listeners are replaced on every bind and read layoutPosition at tap time, so
            // after rows move they look up the item now shown rather than the one from bind.
            text.setOnClickListener { CentralCustomListener.onSearch(searchHistory[layoutPosition]) }
            close.setOnClickListener { CentralCustomListener.onSearchRemove(searchHistory[layoutPosition], layoutPosition) }
        }
    }

}

/*
 * Fills placeholder cells, one per given TextView, copying only each view's text into the cell's
 * own text field.
 */
package br.com.ralrilia.reader.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.databinding.EmptyCellBookBinding

class EmptyRecyclerViewAdapter(private val itens: List<TextView>)
    : RecyclerView.Adapter<EmptyRecyclerViewAdapter.EmptyItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyItemViewHolder {
        val binding = EmptyCellBookBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EmptyItemViewHolder(binding)
    }

    override fun getItemCount() = itens.size

    override fun onBindViewHolder(holder: EmptyItemViewHolder, position: Int) {
        holder.bind(itens[position])
    }

    inner class EmptyItemViewHolder(private val binding: EmptyCellBookBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(text: TextView) {
            // Only the text is taken over; the source view's styling and layout are not, and the
            // source view is never placed in the list.
            binding.textEmptyCellBook.text = text.text
        }
    }
}

/*
 * Renders one row per EmptySectionModel, each with a toolbar header and a nested RecyclerView that
 * shows the model's placeholder cells through EmptyRecyclerViewAdapter. The nested layout comes
 * from the single sectionType passed to the constructor, so every section shares one arrangement.
 */
package br.com.ralrilia.reader.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.model.EmptySectionModel
import br.com.ralrilia.reader.util.extension.inflate
import br.com.ralrilia.reader.util.extension.withCalculatedColumns
import br.com.ralrilia.reader.utils.RecyclerType

class EmptyViewSectionAdapter(private val context: Context? = null, private val sectionType: RecyclerType,
                              private val list: List<EmptySectionModel>) :
    RecyclerView.Adapter<EmptyViewSectionAdapter.EmptySectionViewHolder>() {

    override fun onBindViewHolder(holder: EmptySectionViewHolder, position: Int) {
        val model = list[position]
        with(holder) {
            toolbarLibrary.title = " ${model.sectionName}"
            toolbarLibrary.setLogo(model.drawableIcon)
            recyclerViewLibrary.setHasFixedSize(false)
            recyclerViewLibrary.isNestedScrollingEnabled = true
            // A new layout manager is set on every bind, so a recycled row never keeps the manager
            // of the section it showed before.
            when(sectionType) {
                RecyclerType.LINEAR_HORIZONTAL -> {
                    recyclerViewLibrary.layoutManager = LinearLayoutManager(
                        context, RecyclerView.HORIZONTAL, false
                    )
                }
                RecyclerType.LINEAR_VERTICAL -> {
                    recyclerViewLibrary.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                }
                RecyclerType.GRID -> {
                    // Starts from three columns before withCalculatedColumns is applied with the
                    // same context.
                    recyclerViewLibrary.layoutManager =
                        GridLayoutManager(context, 3).withCalculatedColumns(context, true)
                }
            }

            // A fresh inner adapter on each bind means the nested list always shows this
            // position's model.list with its own item count.
            recyclerViewLibrary.adapter = EmptyRecyclerViewAdapter(model.list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EmptySectionViewHolder(parent.inflate(R.layout.section_custom_row_layout))

    override fun getItemCount() = list.size

    inner class EmptySectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is created and reused on every later bind of this row.
         */
        var toolbarLibrary: Toolbar = itemView.findViewById(R.id.toolbarLibrary)
        var recyclerViewLibrary: RecyclerView = itemView.findViewById(R.id.recyclerViewLibrary)
    }
}

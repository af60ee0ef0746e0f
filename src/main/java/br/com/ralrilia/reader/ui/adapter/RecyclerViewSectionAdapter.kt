/*
 * Lays out a list of sections, where each row is a toolbar header with the section's name and icon
 * above its own nested RecyclerView. On every bind, the row's inner list gets a fresh layout
 * manager and a fresh ItemRecyclerViewAdapter. The layout manager is chosen by the adapter-wide
 * sectionType, so every section uses the same layout style. The inner adapter is built from the
 * context, that row's model and the view shared by all rows.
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
import br.com.ralrilia.reader.model.SectionModel
import br.com.ralrilia.reader.util.extension.inflate
import br.com.ralrilia.reader.util.extension.withCalculatedColumns
import br.com.ralrilia.reader.utils.RecyclerType

class RecyclerViewSectionAdapter(
    private val context: Context? = null, private val sectionType: RecyclerType,
    private val list: List<SectionModel>, private val view: View
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        return SectionViewHolder(parent.inflate(R.layout.section_custom_row_layout, false))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        val itemHolder = holder as SectionViewHolder

        // SetHeader
        itemHolder.toolbarLibrary.title = " " + model.sectionName
        itemHolder.toolbarLibrary.setLogo(model.drawableIcon)
        itemHolder.recyclerViewLibrary.setHasFixedSize(true)
        itemHolder.recyclerViewLibrary.setNestedScrollingEnabled(true)

        // Layout manager for each type recyclerview
        when (sectionType) {
            RecyclerType.LINEAR_HORIZONTAL -> itemHolder.recyclerViewLibrary.layoutManager = LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
            )
            RecyclerType.LINEAR_VERTICAL -> itemHolder.recyclerViewLibrary.layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
            // Grid sections start from a three-column GridLayoutManager before
            // withCalculatedColumns is applied to it.
            RecyclerType.GRID -> itemHolder.recyclerViewLibrary.layoutManager = GridLayoutManager(context, 3).withCalculatedColumns(context, true)
        }

        // Initialize nested adapter
        itemHolder.recyclerViewLibrary.adapter = ItemRecyclerViewAdapter(context!!, model, view)
    }

    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var toolbarLibrary: Toolbar
        var recyclerViewLibrary: RecyclerView

        init {
            // The header and inner list views are looked up once per holder and reused across
            // every later bind.
            toolbarLibrary = itemView.findViewById<View>(R.id.toolbarLibrary) as Toolbar
            recyclerViewLibrary = itemView.findViewById<View>(R.id.recyclerViewLibrary) as RecyclerView
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {}
    }

}

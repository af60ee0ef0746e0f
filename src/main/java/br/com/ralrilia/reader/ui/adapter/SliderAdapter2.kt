/*
 * Shows a RecyclerView of banner images, each loaded from its Banner.Result URL, and passes a tap
 * on a banner to CentralCustomListener as that banner's id_produto converted to Int. Binding a
 * holder stores its layout position in postPosition, and attaching a holder stores its position in
 * posAttached. Both values therefore follow whichever row was bound or attached most recently, and
 * callers read them through position and posAttached.
 */
package br.com.ralrilia.reader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Banner
import br.com.ralrilia.reader.utils.extension.loadUrl

class SliderAdapter2(private val banner:MutableList<Banner.Result?> = mutableListOf())
    : RecyclerView.Adapter<SliderAdapter2.ViewHolder>() {

    var posAttached: Int = 0
        private set
    private var postPosition : Int = 0
    /**
     * Returns one less than the last bound position. After row 3 is bound it reads 2, and before
     * any bind it reads -1.
     */
    val position get() = (postPosition - 1)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view),View.OnClickListener {
        private val img : ImageView? = view.findViewById(R.id.imgBanner)

        init{
            itemView.setOnClickListener(this)
        }

        fun bind(banner : Banner.Result) {
            img?.loadUrl(banner.banner.toString())
            postPosition = layoutPosition
        }

        override fun onClick(v: View?) {
            val row = banner[layoutPosition]
            // A null row or a null id_produto sends nothing to the listener.
            row?.id_produto?.toInt()?.let { CentralCustomListener.onPressedProductBanner(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.recyclerview_store_banner, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() =  banner.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        banner[position]?.let { holder.bind(it) }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        posAttached = holder.layoutPosition
        super.onViewAttachedToWindow(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager
    }

}

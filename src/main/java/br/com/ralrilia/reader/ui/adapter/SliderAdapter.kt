/*
 * Supplies banner images to an auto image slider, loading each banner URL with Glide. Taps on a
 * banner are forwarded to CentralCustomListener with the banner's product id. The banner list
 * lives in the companion object, so every SliderAdapter shares it. setBannerList must be called
 * before the slider asks for a count or binds a page.
 */
package br.com.ralrilia.reader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Banner
import com.bumptech.glide.Glide
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter (
) : SliderViewAdapter<SliderAdapter.SliderAdapterVH>() {
    private var mCount = 0
    private var mLayoutInflater: LayoutInflater? = null
    fun setCount(count: Int) {
        mCount = count
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderAdapterVH {
        val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.image_slider_layout_item, parent, false)
        return SliderAdapterVH(inflate!!)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH?, position: Int) {
        if (viewHolder != null) {
            Glide.with(viewHolder.item)
                .load(bannerList[position]?.banner)
                .into(viewHolder.imageViewBackground)

            // A null entry leaves in place whatever banner this holder kept from an earlier bind.
            bannerList[position]?.let { viewHolder.setBannerItem(it) }
        }
    }

    override fun getCount(): Int {
        //slider view count could be dynamic size
        return bannerList.size
    }

    inner class SliderAdapterVH(item: View) : ViewHolder(item) {
        var item: View = item
        var imageViewBackground: ImageView = item.findViewById<View>(R.id.iv_auto_image_slider) as ImageView
        var itemBanner: Banner.Result?=null

        fun setBannerItem(banner: Banner.Result) {
            itemBanner= banner
        }


        init {
            imageViewBackground.setOnClickListener {
                // Taps are ignored until a banner is set, and on a banner with no product id.
                itemBanner?.id_produto?.let{
                    CentralCustomListener.onPressedProductBanner(it)
                }

            }
        }
    }



    companion object {

        /**
         * Reading this before setBannerList throws UninitializedPropertyAccessException, since it
         * is lateinit. A later call replaces the list for every instance without notifying any
         * adapter.
         */
        private lateinit var bannerList: List<Banner.Result?>

        fun setBannerList(bannerList: List<Banner.Result?>) {
            this.bannerList = bannerList
        }
    }
}

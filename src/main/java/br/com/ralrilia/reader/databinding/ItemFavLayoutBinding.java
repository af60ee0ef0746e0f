/*
 * Gives typed access to the item's two images and three text views and creates the binding by
 * inflating the item layout or by binding an inflated root. The subclass looks the views up by id,
 * and the constructor stores each once in a public final field for code to fill.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/item_fav_layout.xml: the views that the code reads, by id. */
public abstract class ItemFavLayoutBinding extends ViewDataBinding {

    public final ImageView imgFav;

    public final TextView titleFav;

    /**
     * Found under the id authorAllCategories, the same id the all categories item uses for its
     * author text.
     */
    public final TextView authorAllCategories;

    public final TextView txtPrice;

    public final ImageView imgDownloadFav;

    protected ItemFavLayoutBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView imgFav, TextView titleFav, TextView authorAllCategories, TextView txtPrice,
            ImageView imgDownloadFav) {
        super(bindingComponent, root, localFieldCount);
        this.imgFav = imgFav;
        this.titleFav = titleFav;
        this.authorAllCategories = authorAllCategories;
        this.txtPrice = txtPrice;
        this.imgDownloadFav = imgDownloadFav;
    }

    public static ItemFavLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemFavLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.item_fav_layout, parent, attachToParent, null);
    }

    public static ItemFavLayoutBinding bind(View view) {
        return (ItemFavLayoutBinding) bind(null, view, R.layout.item_fav_layout);
    }
}

/*
 * Declares the binding for the fixed banner item layout and creates it by inflation or by binding
 * an existing root. No view fields are exposed, so code works through the root alone.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/item_banner_fixo.xml: the views that the code reads, by id. */
public abstract class ItemBannerFixoBinding extends ViewDataBinding {

    protected ItemBannerFixoBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static ItemBannerFixoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemBannerFixoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.item_banner_fixo, parent, attachToParent, null);
    }

    public static ItemBannerFixoBinding bind(View view) {
        // The cast narrows the general binding returned for this layout id to this type.
        return (ItemBannerFixoBinding) bind(null, view, R.layout.item_banner_fixo);
    }
}

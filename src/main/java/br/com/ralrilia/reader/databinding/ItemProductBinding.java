/*
 * Holds a product item's cover image and its title and author text views for code to fill. It
 * creates the binding by inflating the item layout or by binding an existing root. The constructor
 * stores the views passed by the subclass once in public final fields.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/item_product.xml: the views that the code reads, by id. */
public abstract class ItemProductBinding extends ViewDataBinding {

    public final ImageView imageCover;

    public final TextView textTitleStore;

    public final TextView textAuthorStore;

    protected ItemProductBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView imageCover, TextView textTitleStore, TextView textAuthorStore) {
        super(bindingComponent, root, localFieldCount);
        this.imageCover = imageCover;
        this.textTitleStore = textTitleStore;
        this.textAuthorStore = textAuthorStore;
    }

    public static ItemProductBinding inflate(LayoutInflater inflater) {
        // Without a parent, the root's XML layout parameters are not applied until it is attached.
        return inflate(inflater, null, false);
    }

    public static ItemProductBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.item_product, parent, attachToParent, null);
    }

    public static ItemProductBinding bind(View view) {
        return (ItemProductBinding) bind(null, view, R.layout.item_product);
    }
}

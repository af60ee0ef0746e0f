/*
 * Exposes the description text view of its layout and offers two ways in: inflate the layout anew,
 * or bind to a view already inflated from it. Both routes end in the library's lookup by layout
 * id.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_about_product.xml: the views that the code reads, by id. */
public abstract class FragmentAboutProductBinding extends ViewDataBinding {

    /**
     * Assigned only in the constructor, so it points to the same view for the binding's whole
     * life.
     */
    public final TextView txtDescriptionProduct;

    protected FragmentAboutProductBinding(Object bindingComponent, View root, int localFieldCount,
            TextView txtDescriptionProduct) {
        super(bindingComponent, root, localFieldCount);
        this.txtDescriptionProduct = txtDescriptionProduct;
    }

    public static FragmentAboutProductBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentAboutProductBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_about_product, parent, attachToParent, null);
    }

    public static FragmentAboutProductBinding bind(View view) {
        // The cast relies on the passed view having been inflated from fragment_about_product.
        return (FragmentAboutProductBinding) bind(null, view, R.layout.fragment_about_product);
    }
}

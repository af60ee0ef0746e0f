/*
 * Describes one item of the all categories layout, exposing its image and three text views for
 * code to fill. Instances come from inflating the item layout or from binding a root that is
 * already inflated. The subclass supplies the views it finds by id, and the constructor fixes them
 * in public final fields.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/item_all_categories.xml: the views that the code reads, by id. */
public abstract class ItemAllCategoriesBinding extends ViewDataBinding {

    public final ImageView imgAllCategories;

    public final TextView titleAllCategories;

    public final TextView authorAllCategories;

    public final TextView descriptionAllCategories;

    protected ItemAllCategoriesBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView imgAllCategories, TextView titleAllCategories, TextView authorAllCategories,
            TextView descriptionAllCategories) {
        super(bindingComponent, root, localFieldCount);
        this.imgAllCategories = imgAllCategories;
        this.titleAllCategories = titleAllCategories;
        this.authorAllCategories = authorAllCategories;
        this.descriptionAllCategories = descriptionAllCategories;
    }

    public static ItemAllCategoriesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemAllCategoriesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With a non-null parent and attachToParent false, the root receives layout parameters
        // from the parent but is not added to it. With attachToParent true, it is added at once.
        return inflateInternal(inflater, R.layout.item_all_categories, parent, attachToParent, null);
    }

    public static ItemAllCategoriesBinding bind(View view) {
        return (ItemAllCategoriesBinding) bind(null, view, R.layout.item_all_categories);
    }
}

/*
 * Exposes a category row's two text views and its nested list, so code can fill them. It creates
 * the binding by inflating the row layout or by binding an inflated root. The constructor fixes
 * the views once in public final fields, fed by the lookups the subclass performs.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.reader.R;

/** Binding of layout/item_category.xml: the views that the code reads, by id. */
public abstract class ItemCategoryBinding extends ViewDataBinding {

    public final TextView textViewReleaseStore;

    public final TextView textViewReleaseAllStore;

    public final RecyclerView recyclerViewReleasesStore;

    /**
     * References are stored as passed, and a missing id yields a null field that stays null.
     */
    protected ItemCategoryBinding(Object bindingComponent, View root, int localFieldCount,
            TextView textViewReleaseStore, TextView textViewReleaseAllStore,
            RecyclerView recyclerViewReleasesStore) {
        super(bindingComponent, root, localFieldCount);
        this.textViewReleaseStore = textViewReleaseStore;
        this.textViewReleaseAllStore = textViewReleaseAllStore;
        this.recyclerViewReleasesStore = recyclerViewReleasesStore;
    }

    public static ItemCategoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.item_category, parent, attachToParent, null);
    }

    public static ItemCategoryBinding bind(View view) {
        return (ItemCategoryBinding) bind(null, view, R.layout.item_category);
    }
}

/*
 * Holds a RecyclerView and a message TextView from fragment_favorites, both fixed at construction,
 * and supplies static factories to inflate that layout or bind to an existing view of it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_favorites.xml: the views that the code reads, by id. */
public abstract class FragmentFavoritesBinding extends ViewDataBinding {

    public final RecyclerView recyclerViewFavorites2;

    public final TextView txtMessage;

    /**
     * Arguments arrive list first, then message; this order must match the lookups made by the
     * subclass.
     */
    protected FragmentFavoritesBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView recyclerViewFavorites2, TextView txtMessage) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerViewFavorites2 = recyclerViewFavorites2;
        this.txtMessage = txtMessage;
    }

    public static FragmentFavoritesBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the layout attributes on the XML root are dropped, and the
        // caller must attach the root itself.
        return inflate(inflater, null, false);
    }

    public static FragmentFavoritesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_favorites, parent, attachToParent, null);
    }

    public static FragmentFavoritesBinding bind(View view) {
        return (FragmentFavoritesBinding) bind(null, view, R.layout.fragment_favorites);
    }
}

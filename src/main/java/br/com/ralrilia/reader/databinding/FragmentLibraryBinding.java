/*
 * Keeps a SwipeRefreshLayout and a RecyclerView from fragment_library in final fields, and offers
 * static factories that inflate the layout or bind to a view already made from it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_library.xml: the views that the code reads, by id. */
public abstract class FragmentLibraryBinding extends ViewDataBinding {

    public final SwipeRefreshLayout swipeRefreshLibrary;

    public final RecyclerView recyclerViewLibrary;

    /**
     * Refresh container first, then list. The subclass must pass its lookups in this order;
     * because the two types differ, a swap fails to compile.
     */
    protected FragmentLibraryBinding(Object bindingComponent, View root, int localFieldCount,
            SwipeRefreshLayout swipeRefreshLibrary, RecyclerView recyclerViewLibrary) {
        super(bindingComponent, root, localFieldCount);
        this.swipeRefreshLibrary = swipeRefreshLibrary;
        this.recyclerViewLibrary = recyclerViewLibrary;
    }

    public static FragmentLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_library, parent, attachToParent, null);
    }

    public static FragmentLibraryBinding bind(View view) {
        // Uses the inherited three-argument bind with no component, then narrows the result.
        return (FragmentLibraryBinding) bind(null, view, R.layout.fragment_library);
    }
}

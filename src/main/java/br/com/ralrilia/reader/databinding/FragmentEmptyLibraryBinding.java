/*
 * Gives typed access to the RecyclerView in fragment_empty_library and provides static ways to
 * create the binding, either by inflating the layout or by attaching to a view inflated from it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_empty_library.xml: the views that the code reads, by id. */
public abstract class FragmentEmptyLibraryBinding extends ViewDataBinding {

    /**
     * Final and set once by the constructor; nothing here sets an adapter or layout manager on it.
     */
    public final RecyclerView recyclerViewEmptyLibrary;

    protected FragmentEmptyLibraryBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView recyclerViewEmptyLibrary) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerViewEmptyLibrary = recyclerViewEmptyLibrary;
    }

    public static FragmentEmptyLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentEmptyLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_empty_library, parent, attachToParent, null);
    }

    public static FragmentEmptyLibraryBinding bind(View view) {
        // The cast succeeds only when the view really came from this layout.
        return (FragmentEmptyLibraryBinding) bind(null, view, R.layout.fragment_empty_library);
    }
}

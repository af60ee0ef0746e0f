/*
 * Gives typed access to the store layout's toolbar, progress bar, refresh container and list,
 * creating the binding by inflation or by binding an inflated root. The subclass resolves the
 * views by id, and the constructor fixes them in public final fields that screen code reads.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_store.xml: the views that the code reads, by id. */
public abstract class FragmentStoreBinding extends ViewDataBinding {

    public final Toolbar toolbarStore;

    public final ProgressBar progressBar;

    public final SwipeRefreshLayout swipeRefreshStore;

    public final RecyclerView storeList;

    protected FragmentStoreBinding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbarStore, ProgressBar progressBar, SwipeRefreshLayout swipeRefreshStore,
            RecyclerView storeList) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarStore = toolbarStore;
        this.progressBar = progressBar;
        this.swipeRefreshStore = swipeRefreshStore;
        this.storeList = storeList;
    }

    public static FragmentStoreBinding inflate(LayoutInflater inflater) {
        // Inflates unattached and without a parent, so the caller adds the root to a hierarchy
        // later.
        return inflate(inflater, null, false);
    }

    public static FragmentStoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_store, parent, attachToParent, null);
    }

    public static FragmentStoreBinding bind(View view) {
        // The base lookup returns a general binding for this layout id, which the cast narrows to
        // this type.
        return (FragmentStoreBinding) bind(null, view, R.layout.fragment_store);
    }
}

/*
 * Gives typed access to the toolbar, SearchView, progress bar and two RecyclerViews of
 * activity_search, plus static inflate and bind entry points. All five fields are final and set
 * once by the constructor.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_search.xml: the views that the code reads, by id. */
public abstract class ActivitySearchBinding extends ViewDataBinding {

    public final Toolbar toolbarSearch;

    /**
     * This is the androidx.appcompat SearchView, not android.widget.SearchView, so listeners and
     * methods come from the appcompat class.
     */
    public final SearchView searchView;

    public final ProgressBar progressSearch;

    /**
     * This list is separate from recyclerViewSearch, and the binding does nothing to choose which
     * of the two is visible.
     */
    public final RecyclerView recyclerViewSearchHistory;

    public final RecyclerView recyclerViewSearch;

    /**
     * Fields are assigned in the same order as the parameters, after the base class has taken the
     * root.
     */
    protected ActivitySearchBinding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbarSearch, SearchView searchView, ProgressBar progressSearch,
            RecyclerView recyclerViewSearchHistory, RecyclerView recyclerViewSearch) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarSearch = toolbarSearch;
        this.searchView = searchView;
        this.progressSearch = progressSearch;
        this.recyclerViewSearchHistory = recyclerViewSearchHistory;
        this.recyclerViewSearch = recyclerViewSearch;
    }

    public static ActivitySearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_search, parent, attachToParent, null);
    }

    public static ActivitySearchBinding bind(View view) {
        return (ActivitySearchBinding) bind(null, view, R.layout.activity_search);
    }
}

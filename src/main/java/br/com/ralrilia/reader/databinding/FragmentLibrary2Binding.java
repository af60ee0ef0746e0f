/*
 * Collects a Toolbar, a TextView, a TabLayout, a ProgressBar, a SwipeRefreshLayout and a
 * ViewPager2 from fragment_library2 into final fields when constructed, and provides static
 * factories to inflate that layout or bind an existing view of it. The subclass decides which view
 * each field holds; this class only stores them.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_library2.xml: the views that the code reads, by id. */
public abstract class FragmentLibrary2Binding extends ViewDataBinding {

    public final Toolbar toolbarMain2;

    public final TextView searchLibraryView;

    public final TabLayout tabLayoutId2;

    public final ProgressBar progressLibrary;

    public final SwipeRefreshLayout swipeRefreshLibrary;

    public final ViewPager2 viewPagerId2;

    /**
     * Six views arrive in the order of this parameter list. Changing that order means changing the
     * subclass lookups to match, because nothing checks the pairing beyond the parameter types.
     */
    protected FragmentLibrary2Binding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbarMain2, TextView searchLibraryView, TabLayout tabLayoutId2,
            ProgressBar progressLibrary, SwipeRefreshLayout swipeRefreshLibrary, ViewPager2 viewPagerId2) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarMain2 = toolbarMain2;
        this.searchLibraryView = searchLibraryView;
        this.tabLayoutId2 = tabLayoutId2;
        this.progressLibrary = progressLibrary;
        this.swipeRefreshLibrary = swipeRefreshLibrary;
        this.viewPagerId2 = viewPagerId2;
    }

    public static FragmentLibrary2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentLibrary2Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Goes through the inherited inflateInternal with the fragment_library2 layout id and no
        // binding component.
        return inflateInternal(inflater, R.layout.fragment_library2, parent, attachToParent, null);
    }

    public static FragmentLibrary2Binding bind(View view) {
        return (FragmentLibrary2Binding) bind(null, view, R.layout.fragment_library2);
    }
}

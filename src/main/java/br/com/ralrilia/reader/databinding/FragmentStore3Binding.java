/*
 * Holds the store screen views that code reads directly and builds the binding either by inflating
 * the layout or by binding an existing root. The concrete subclass finds the views by id and
 * passes them to the constructor, which stores each one once in a public final field. Screen code
 * then reads those fields to set up refreshing, searching, the slider and the banner list.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.smarteist.autoimageslider.SliderView;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_store3.xml: the views that the code reads, by id. */
public abstract class FragmentStore3Binding extends ViewDataBinding {

    public final SwipeRefreshLayout swipeRefreshStore;

    public final TextView searchStoreView;

    public final SliderView imageSlider;

    public final RecyclerView rvBanner;

    /**
     * Stores each view reference as given. A view absent from the layout stays null for the
     * binding's lifetime, since the fields are final.
     */
    protected FragmentStore3Binding(Object bindingComponent, View root, int localFieldCount,
            SwipeRefreshLayout swipeRefreshStore, TextView searchStoreView, SliderView imageSlider,
            RecyclerView rvBanner) {
        super(bindingComponent, root, localFieldCount);
        this.swipeRefreshStore = swipeRefreshStore;
        this.searchStoreView = searchStoreView;
        this.imageSlider = imageSlider;
        this.rvBanner = rvBanner;
    }

    /**
     * Without a parent, the root's XML layout parameters are ignored until something attaches it.
     */
    public static FragmentStore3Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentStore3Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_store3, parent, attachToParent, null);
    }

    public static FragmentStore3Binding bind(View view) {
        return (FragmentStore3Binding) bind(null, view, R.layout.fragment_store3);
    }
}

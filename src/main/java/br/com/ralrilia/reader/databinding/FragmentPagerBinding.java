/*
 * Stores an ImageView and two TextViews from fragment_pager in final fields, and exposes static
 * factories that inflate that layout or attach to an already inflated view of it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_pager.xml: the views that the code reads, by id. */
public abstract class FragmentPagerBinding extends ViewDataBinding {

    public final ImageView imgPerson;

    public final TextView txtTitle;

    public final TextView txtSubTitle;

    /**
     * Image first, then title, then subtitle. The two TextViews share a type, so swapping their
     * lookups in the subclass would compile and put each text in the other's place.
     */
    protected FragmentPagerBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView imgPerson, TextView txtTitle, TextView txtSubTitle) {
        super(bindingComponent, root, localFieldCount);
        this.imgPerson = imgPerson;
        this.txtTitle = txtTitle;
        this.txtSubTitle = txtSubTitle;
    }

    public static FragmentPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_pager, parent, attachToParent, null);
    }

    public static FragmentPagerBinding bind(View view) {
        return (FragmentPagerBinding) bind(null, view, R.layout.fragment_pager);
    }
}

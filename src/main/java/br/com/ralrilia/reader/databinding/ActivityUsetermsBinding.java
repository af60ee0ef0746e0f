/*
 * Exposes the toolbar of activity_useterms as a final field, and provides static helpers to
 * inflate the layout or bind its existing root.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_useterms.xml: the views that the code reads, by id. */
public abstract class ActivityUsetermsBinding extends ViewDataBinding {

    /**
     * This is the androidx.appcompat Toolbar, so it is the type that
     * AppCompatActivity.setSupportActionBar accepts.
     */
    public final Toolbar toolbar;

    protected ActivityUsetermsBinding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must place the root.
     */
    public static ActivityUsetermsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityUsetermsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_useterms, parent, attachToParent, null);
    }

    public static ActivityUsetermsBinding bind(View view) {
        return (ActivityUsetermsBinding) bind(null, view, R.layout.activity_useterms);
    }
}

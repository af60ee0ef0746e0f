/*
 * Exposes the toolbar of the activity_app_about layout as a final field, with static factories
 * that inflate the layout or bind an already inflated view; the subclass finds the toolbar.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_app_about.xml: the views that the code reads, by id. */
public abstract class ActivityAppAboutBinding extends ViewDataBinding {

    public final Toolbar toolbar;

    protected ActivityAppAboutBinding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
    }

    public static ActivityAppAboutBinding inflate(LayoutInflater inflater) {
        // Detached inflate: the caller must attach the returned root.
        return inflate(inflater, null, false);
    }

    public static ActivityAppAboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_app_about, parent, attachToParent, null);
    }

    public static ActivityAppAboutBinding bind(View view) {
        // The view must be the root of activity_app_about for the cast to hold.
        return (ActivityAppAboutBinding) bind(null, view, R.layout.activity_app_about);
    }
}

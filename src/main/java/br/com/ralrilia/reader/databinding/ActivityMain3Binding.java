/*
 * Exposes the bottom navigation view of activity_main3 as a typed field, and offers static entry
 * points that inflate the layout or wrap a root that is already inflated.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_main3.xml: the views that the code reads, by id. */
public abstract class ActivityMain3Binding extends ViewDataBinding {

    /**
     * Set once in the constructor from a lookup by id. It is null if the inflated layout has no
     * view with that id.
     */
    public final BottomNavigationView bottomNavigation;

    protected ActivityMain3Binding(Object bindingComponent, View root, int localFieldCount,
            BottomNavigationView bottomNavigation) {
        super(bindingComponent, root, localFieldCount);
        this.bottomNavigation = bottomNavigation;
    }

    /**
     * Inflates without a parent, so the root's layout_* attributes are not resolved and the view
     * is not attached.
     */
    public static ActivityMain3Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMain3Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_main3, parent, attachToParent, null);
    }

    public static ActivityMain3Binding bind(View view) {
        return (ActivityMain3Binding) bind(null, view, R.layout.activity_main3);
    }
}

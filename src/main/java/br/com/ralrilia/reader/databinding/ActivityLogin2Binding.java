/*
 * Exposes the frame container of the activity_login2 layout as a final field, with static
 * factories that inflate the layout or bind an already inflated view; the subclass finds the
 * container.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_login2.xml: the views that the code reads, by id. */
public abstract class ActivityLogin2Binding extends ViewDataBinding {

    public final FrameLayout frameContainer;

    protected ActivityLogin2Binding(Object bindingComponent, View root, int localFieldCount,
            FrameLayout frameContainer) {
        super(bindingComponent, root, localFieldCount);
        this.frameContainer = frameContainer;
    }

    public static ActivityLogin2Binding inflate(LayoutInflater inflater) {
        // Detached inflate; the caller attaches the root.
        return inflate(inflater, null, false);
    }

    public static ActivityLogin2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_login2, parent, attachToParent, null);
    }

    public static ActivityLogin2Binding bind(View view) {
        // The view must be the root of activity_login2 for the cast to hold.
        return (ActivityLogin2Binding) bind(null, view, R.layout.activity_login2);
    }
}

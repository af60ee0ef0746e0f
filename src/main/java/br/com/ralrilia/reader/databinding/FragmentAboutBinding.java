/*
 * Typed holder for the single text view of fragment_about, with static factories that either
 * inflate the layout fresh or attach to a view already inflated from it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_about.xml: the views that the code reads, by id. */
public abstract class FragmentAboutBinding extends ViewDataBinding {

    /**
     * Set once in the constructor from whatever view the subclass looked up, and never reassigned.
     */
    public final TextView textviewFragmentAbout;

    protected FragmentAboutBinding(Object bindingComponent, View root, int localFieldCount,
            TextView textviewFragmentAbout) {
        super(bindingComponent, root, localFieldCount);
        this.textviewFragmentAbout = textviewFragmentAbout;
    }

    public static FragmentAboutBinding inflate(LayoutInflater inflater) {
        // No parent and no attach, so the caller must add the returned root to a view hierarchy
        // itself.
        return inflate(inflater, null, false);
    }

    public static FragmentAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_about, parent, attachToParent, null);
    }

    public static FragmentAboutBinding bind(View view) {
        // Calls the inherited three-argument bind, not this one-argument overload; the cast holds
        // only if the view came from this layout.
        return (FragmentAboutBinding) bind(null, view, R.layout.fragment_about);
    }
}

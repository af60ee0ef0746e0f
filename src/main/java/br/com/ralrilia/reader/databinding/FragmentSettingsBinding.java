/*
 * Declares the binding type for the settings layout and creates it either by inflating that layout
 * or by binding an already inflated root. It exposes no view fields, so callers only get the root.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_settings.xml: the views that the code reads, by id. */
public abstract class FragmentSettingsBinding extends ViewDataBinding {

    protected FragmentSettingsBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent and without attaching. The root's layout parameters from the
        // XML are therefore not applied until a parent adds it.
        return inflate(inflater, null, false);
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_settings, parent, attachToParent, null);
    }

    public static FragmentSettingsBinding bind(View view) {
        return (FragmentSettingsBinding) bind(null, view, R.layout.fragment_settings);
    }
}

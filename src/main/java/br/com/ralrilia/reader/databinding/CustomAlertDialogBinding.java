/*
 * Offers inflate and bind entry points for the custom_alert_dialog layout. No view is exposed as a
 * field, so its children are reached through getRoot().
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/custom_alert_dialog.xml: the views that the code reads, by id. */
public abstract class CustomAlertDialogBinding extends ViewDataBinding {

    protected CustomAlertDialogBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static CustomAlertDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaches to parent only when attachToParent is true. Either way, the returned binding wraps
     * the layout's own root.
     */
    public static CustomAlertDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.custom_alert_dialog, parent, attachToParent, null);
    }

    /**
     * Expects the dialog layout's root view, and the result is cast to this type.
     */
    public static CustomAlertDialogBinding bind(View view) {
        return (CustomAlertDialogBinding) bind(null, view, R.layout.custom_alert_dialog);
    }
}

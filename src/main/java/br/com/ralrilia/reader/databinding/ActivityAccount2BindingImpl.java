/*
 * Builds the account binding by looking up each view under the root by id and handing the views to
 * the parent constructor in its parameter order.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_account2.xml: finds its views by id; the layout has no expressions. */
public class ActivityAccount2BindingImpl extends ActivityAccount2Binding {

    public ActivityAccount2BindingImpl(DataBindingComponent bindingComponent, View root) {
        // Zero local fields means no observable is watched; deleteButton comes from the
        // delete_button id, unlike the camel-case ids beside it.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.toolbarAccount),
                root.findViewById(R.id.txtUserIdEditText),
                root.findViewById(R.id.txtUserEmailEditText),
                root.findViewById(R.id.txtUserNameEditText),
                root.findViewById(R.id.txtUserLastNameEditText),
                root.findViewById(R.id.logoffButton),
                root.findViewById(R.id.delete_button));
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller that no variable with this id is handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

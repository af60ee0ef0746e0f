/*
 * Creates the fragment_books binding with no child views to look up and no observed fields.
 * Construction only hands the root to the base class, and every update hook is a no-op.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/fragment_books.xml: finds its views by id; the layout has no expressions. */
public class FragmentBooksBindingImpl extends FragmentBooksBinding {

    public FragmentBooksBindingImpl(DataBindingComponent bindingComponent, View root) {
        // No findViewById calls run; only the root is passed on.
        super(bindingComponent, root, 0);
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

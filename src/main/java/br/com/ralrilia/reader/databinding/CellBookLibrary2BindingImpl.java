/*
 * Builds the library cell binding from two id lookups in the root. Nothing in the layout is bound
 * to data, so the callbacks are empty or return false.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/cell_book_library2.xml: finds its views by id; the layout has no expressions. */
public class CellBookLibrary2BindingImpl extends CellBookLibrary2Binding {

    /**
     * btnAction comes before btnState, matching the super constructor's parameter order.
     */
    public CellBookLibrary2BindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.btnAction),
                root.findViewById(R.id.btnState));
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

    /**
     * Returns false for every id, so setting a variable has no effect.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

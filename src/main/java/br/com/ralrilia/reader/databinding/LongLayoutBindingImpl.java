/*
 * Binding for a layout with no data expressions. The constructor looks up six views by id once and
 * hands them to the LongLayoutBinding superclass, and after that every binding hook does nothing.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/long_layout.xml: finds its views by id; the layout has no expressions. */
public class LongLayoutBindingImpl extends LongLayoutBinding {

    public LongLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 0 tells the data binding base class that there are no observed local fields. The
        // view arguments follow the superclass constructor's parameter order.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.view),
                root.findViewById(R.id.constraintLayoutAbout),
                root.findViewById(R.id.view02),
                root.findViewById(R.id.constraintLayoutRemove1),
                root.findViewById(R.id.constraintLayoutDownload1),
                root.findViewById(R.id.constraintLayoutShare));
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
        // Returning false tells the caller that this layout has no variable with that id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

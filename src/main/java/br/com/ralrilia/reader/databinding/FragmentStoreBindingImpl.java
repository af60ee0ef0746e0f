/*
 * Finds the store layout's toolbar, progress bar, refresh container and list by id and passes them
 * to the base constructor with zero observed fields. The layout has nothing to evaluate, so the
 * binding hooks below report no work.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_store.xml: finds its views by id; the layout has no expressions. */
public class FragmentStoreBindingImpl extends FragmentStoreBinding {

    public FragmentStoreBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.toolbarStore),
                root.findViewById(R.id.progressBar),
                root.findViewById(R.id.swipeRefreshStore),
                root.findViewById(R.id.storeList));
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // No expressions exist, so there is never a pending binding to flush.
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

/*
 * Builds the fragment_library2 binding by looking up six views under the root and passing them in
 * the superclass's parameter order. No expressions exist, so the update hooks are empty.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_library2.xml: finds its views by id; the layout has no expressions. */
public class FragmentLibrary2BindingImpl extends FragmentLibrary2Binding {

    public FragmentLibrary2BindingImpl(DataBindingComponent bindingComponent, View root) {
        // The search view's id is search_library_view, which is spelled differently from its
        // field. Renaming one side alone breaks the lookup, which then either returns null or
        // fails to compile.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.toolbarMain2),
                root.findViewById(R.id.search_library_view),
                root.findViewById(R.id.tabLayoutId2),
                root.findViewById(R.id.progressLibrary),
                root.findViewById(R.id.swipeRefreshLibrary),
                root.findViewById(R.id.viewPagerId2));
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

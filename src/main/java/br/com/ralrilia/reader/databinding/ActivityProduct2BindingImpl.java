/*
 * Creates the product2 binding by resolving nine views by id in the root. Every binding callback
 * is inert because nothing is bound to data.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_product2.xml: finds its views by id; the layout has no expressions. */
public class ActivityProduct2BindingImpl extends ActivityProduct2Binding {

    /**
     * The pager is found by viewpager_book_details while its field is viewpagerBookDetails. Search
     * for the id, not the field name, when tracing it in the layout.
     */
    public ActivityProduct2BindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.activityMain),
                root.findViewById(R.id.appBarProduct),
                root.findViewById(R.id.toolbarProduct),
                root.findViewById(R.id.imageMainProduct),
                root.findViewById(R.id.wishButton),
                root.findViewById(R.id.voucher),
                root.findViewById(R.id.comprar),
                root.findViewById(R.id.tablayoutProduct),
                root.findViewById(R.id.viewpager_book_details));
    }

    @Override
    protected void executeBindings() {
    }

    /**
     * False means executePendingBindings has no work here.
     */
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

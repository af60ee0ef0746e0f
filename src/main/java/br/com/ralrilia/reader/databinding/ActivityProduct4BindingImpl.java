/*
 * Produces the product4 binding by finding ten views by id in the given root. The overridden
 * callbacks do nothing or return false, since no data flows into the layout.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_product4.xml: finds its views by id; the layout has no expressions. */
public class ActivityProduct4BindingImpl extends ActivityProduct4Binding {

    /**
     * Several ids use underscores (constraintLayout_category, button_shopping_product) while the
     * fields use camel case. The argument position, not the name, decides which field receives
     * each view.
     */
    public ActivityProduct4BindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.toolbarProduct),
                root.findViewById(R.id.imgProduct),
                root.findViewById(R.id.textTitleProduct),
                root.findViewById(R.id.txtAuthorProduct),
                root.findViewById(R.id.constraintLayout_category),
                root.findViewById(R.id.txtCategoryProduct),
                root.findViewById(R.id.favButton),
                root.findViewById(R.id.button_shopping_product),
                root.findViewById(R.id.tabLayoutId),
                root.findViewById(R.id.viewPagerId));
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * No-op, because there are no bound values to mark stale.
     */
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

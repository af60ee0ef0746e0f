/*
 * Holds no views for the privacy policies layout and reports no pending work, variables or
 * observed fields.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/activity_privacy_policies.xml: finds its views by id; the layout has no expressions. */
public class ActivityPrivacyPoliciesBindingImpl extends ActivityPrivacyPoliciesBinding {

    public ActivityPrivacyPoliciesBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override
    protected void executeBindings() {
    }

    /**
     * Always false, so a request to execute pending bindings finds nothing to do.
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

    /**
     * With zero local fields no observable is registered, and returning false means no change
     * triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

/*
 * Builds the binding for a settings screen by looking up twelve views in the inflated root and
 * handing them, with zero observed fields, to the superclass constructor. The layout declares no
 * variables or expressions, so every data binding hook below is a no-op that reports nothing
 * pending, nothing handled and nothing changed.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_settings2.xml: finds its views by id; the layout has no expressions. */
public class FragmentSettings2BindingImpl extends FragmentSettings2Binding {

    public FragmentSettings2BindingImpl(DataBindingComponent bindingComponent, View root) {
        // Each lookup returns null when its id is absent from this root, and that null is passed
        // on unchanged. The generic findViewById result is cast to the parameter type at its
        // position, so a view of another class fails at run time.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.constraintLayout_account_data_setting),
                root.findViewById(R.id.textNameSetting),
                root.findViewById(R.id.constraintLayout_account_setting),
                root.findViewById(R.id.constraintLayout_account_device_setting),
                root.findViewById(R.id.constraintLayout_support_whatsApp_setting),
                root.findViewById(R.id.constraintLayout_support_phone_setting),
                root.findViewById(R.id.constraintLayout_more_app_cpbLoja_setting),
                root.findViewById(R.id.constraintLayout_more_escolaSabatina_setting),
                root.findViewById(R.id.constraintLayout_more_novoHinario_setting),
                root.findViewById(R.id.constraintLayout_information_policy_setting),
                root.findViewById(R.id.constraintLayout_information_terms_setting),
                root.findViewById(R.id.constraintLayout_information_about_setting));
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so executePendingBindings finds nothing to run.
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

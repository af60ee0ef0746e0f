/*
 * Builds the fragment_login binding by looking up twenty-five views under the root and passing
 * them to the superclass constructor. With no expressions or variables, the hooks that run after
 * construction never do any work.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_login.xml: finds its views by id; the layout has no expressions. */
public class FragmentLoginBindingImpl extends FragmentLoginBinding {

    public FragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Lookups run in the superclass's parameter order, starting with videoView and ending with
        // buttonGuest. An absent id passes null. A view whose class does not match its parameter
        // throws ClassCastException here, before any field is set.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.videoView),
                root.findViewById(R.id.alphaVideo),
                root.findViewById(R.id.layoutLogin),
                root.findViewById(R.id.layoutForm),
                root.findViewById(R.id.wrapEdtFirstName),
                root.findViewById(R.id.edtFirstName),
                root.findViewById(R.id.wrapEdtLastName),
                root.findViewById(R.id.edtLastName),
                root.findViewById(R.id.wrapEdtEmail),
                root.findViewById(R.id.edtEmail),
                root.findViewById(R.id.wrapEdtPassword),
                root.findViewById(R.id.edtPassword),
                root.findViewById(R.id.wrapEdtConfirmPassword),
                root.findViewById(R.id.edtConfirmPassword),
                root.findViewById(R.id.layoutUserTerms),
                root.findViewById(R.id.swtUserTerms),
                root.findViewById(R.id.txtUsersTerms),
                root.findViewById(R.id.layoutPolicy),
                root.findViewById(R.id.swtPolicy),
                root.findViewById(R.id.txtPolicy),
                root.findViewById(R.id.txtforgotPassword),
                root.findViewById(R.id.progressLogin),
                root.findViewById(R.id.btnLogin),
                root.findViewById(R.id.btnCreateLogin),
                root.findViewById(R.id.buttonGuest));
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so a rebind is never pending and executeBindings has nothing to run.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

/*
 * Wires the views of the intro form into its binding once, at construction, by looking each one up
 * under the root view and handing them to the superclass constructor in a fixed order. No
 * variables or observed fields exist, so the update hooks all report nothing to do and refresh
 * nothing.
 */
package br.com.ralrilia.reader.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import br.com.ralrilia.reader.R;

/** Binding of layout/forth_intro_fragment.xml: finds its views by id; the layout has no expressions. */
public class ForthIntroFragmentBindingImpl extends ForthIntroFragmentBinding {

    public ForthIntroFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields. The sixteen lookups must stay in the same order as the superclass
        // parameters, and an id absent from the inflated layout yields null rather than an error.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.layoutLoginIntro),
                root.findViewById(R.id.layoutMiddleIntro),
                root.findViewById(R.id.wrapEdtFirstName),
                root.findViewById(R.id.edtFirstNameIntro),
                root.findViewById(R.id.wrapEdtLastName),
                root.findViewById(R.id.edtLastNameIntro),
                root.findViewById(R.id.wrapEdtEmail),
                root.findViewById(R.id.edtEmailIntro),
                root.findViewById(R.id.wrapEdtPassword),
                root.findViewById(R.id.edtPasswordIntro),
                root.findViewById(R.id.txtforgotPasswordIntro),
                root.findViewById(R.id.cbxUserTermsIntro),
                root.findViewById(R.id.txtUsersTermsIntro),
                root.findViewById(R.id.progressLogin),
                root.findViewById(R.id.btnLoginIntro),
                root.findViewById(R.id.btnCreateLoginIntro));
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

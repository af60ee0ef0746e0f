/*
 * Holds sixteen views of forth_intro_fragment as final fields: two LinearLayouts, four EditTexts
 * each paired with a FrameLayout wrapper, two TextViews, a CheckBox, a ProgressBar and two
 * Buttons. Static helpers inflate the layout or bind an existing root, and the constructor fills
 * every field once.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/forth_intro_fragment.xml: the views that the code reads, by id. */
public abstract class ForthIntroFragmentBinding extends ViewDataBinding {

    public final LinearLayout layoutLoginIntro;

    public final LinearLayout layoutMiddleIntro;

    /**
     * The wrapper and its EditText are separate fields, and the binding keeps no link between them
     * beyond the view hierarchy.
     */
    public final FrameLayout wrapEdtFirstName;

    public final EditText edtFirstNameIntro;

    public final FrameLayout wrapEdtLastName;

    public final EditText edtLastNameIntro;

    public final FrameLayout wrapEdtEmail;

    public final EditText edtEmailIntro;

    public final FrameLayout wrapEdtPassword;

    /**
     * The binding holds views only and never reads their text, so values must be taken from the
     * EditTexts when needed.
     */
    public final EditText edtPasswordIntro;

    /**
     * The name has a lower-case f after txt, unlike the other fields, so use it as spelled.
     */
    public final TextView txtforgotPasswordIntro;

    public final CheckBox cbxUserTermsIntro;

    public final TextView txtUsersTermsIntro;

    public final ProgressBar progressLogin;

    public final Button btnLoginIntro;

    public final Button btnCreateLoginIntro;

    /**
     * Sixteen views are passed in lookup order. Many share a type, so swapping two arguments of
     * the same type would compile and wire the fields wrongly without any error.
     */
    protected ForthIntroFragmentBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout layoutLoginIntro, LinearLayout layoutMiddleIntro, FrameLayout wrapEdtFirstName,
            EditText edtFirstNameIntro, FrameLayout wrapEdtLastName, EditText edtLastNameIntro,
            FrameLayout wrapEdtEmail, EditText edtEmailIntro, FrameLayout wrapEdtPassword,
            EditText edtPasswordIntro, TextView txtforgotPasswordIntro, CheckBox cbxUserTermsIntro,
            TextView txtUsersTermsIntro, ProgressBar progressLogin, Button btnLoginIntro,
            Button btnCreateLoginIntro) {
        // The base class must be constructed first to hold the root. The sixteen assignments after
        // it do not depend on each other's order.
        super(bindingComponent, root, localFieldCount);
        this.layoutLoginIntro = layoutLoginIntro;
        this.layoutMiddleIntro = layoutMiddleIntro;
        this.wrapEdtFirstName = wrapEdtFirstName;
        this.edtFirstNameIntro = edtFirstNameIntro;
        this.wrapEdtLastName = wrapEdtLastName;
        this.edtLastNameIntro = edtLastNameIntro;
        this.wrapEdtEmail = wrapEdtEmail;
        this.edtEmailIntro = edtEmailIntro;
        this.wrapEdtPassword = wrapEdtPassword;
        this.edtPasswordIntro = edtPasswordIntro;
        this.txtforgotPasswordIntro = txtforgotPasswordIntro;
        this.cbxUserTermsIntro = cbxUserTermsIntro;
        this.txtUsersTermsIntro = txtUsersTermsIntro;
        this.progressLogin = progressLogin;
        this.btnLoginIntro = btnLoginIntro;
        this.btnCreateLoginIntro = btnCreateLoginIntro;
    }

    public static ForthIntroFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Pass the parent with attachToParent false when the caller attaches the view itself, so the
     * root's layout_* attributes still apply.
     */
    public static ForthIntroFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.forth_intro_fragment, parent, attachToParent, null);
    }

    /**
     * The view must be the root of forth_intro_fragment for the cast to hold.
     */
    public static ForthIntroFragmentBinding bind(View view) {
        return (ForthIntroFragmentBinding) bind(null, view, R.layout.forth_intro_fragment);
    }
}

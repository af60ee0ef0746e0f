/*
 * Exposes twenty views of the activity_login layout as final fields: three linear containers, two
 * images, four EditText inputs with their wrapper frames, two text views, a checkbox, a progress
 * bar and three buttons. Static factories inflate the layout or bind an already inflated view. The
 * concrete subclass finds every view by id and passes it to the protected constructor.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_login.xml: the views that the code reads, by id. */
public abstract class ActivityLoginBinding extends ViewDataBinding {

    public final LinearLayout layoutLogin;

    public final LinearLayout header;

    public final ImageView imgHeader;

    public final ImageView img;

    public final LinearLayout layoutMiddle;

    /**
     * Wrapper frames and their inputs are separate fields, looked up by separate ids.
     */
    public final FrameLayout wrapEdtFirstName;

    public final EditText edtFirstName;

    public final FrameLayout wrapEdtLastName;

    public final EditText edtLastName;

    public final FrameLayout wrapEdtEmail;

    public final EditText edtEmail;

    public final FrameLayout wrapEdtPassword;

    public final EditText edtPassword;

    public final TextView txtforgotPassword;

    public final CheckBox cbxUserTerms;

    public final TextView txtUsersTerms;

    public final ProgressBar progressLogin;

    public final Button btnLogin;

    public final Button btnCreateLogin;

    public final Button skipButton;

    /**
     * All views arrive by position. The parameters include four EditText, four FrameLayout, three
     * LinearLayout and three Button views of the same types, so a misordered lookup in the
     * subclass compiles and binds the wrong field.
     */
    protected ActivityLoginBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout layoutLogin, LinearLayout header, ImageView imgHeader, ImageView img,
            LinearLayout layoutMiddle, FrameLayout wrapEdtFirstName, EditText edtFirstName,
            FrameLayout wrapEdtLastName, EditText edtLastName, FrameLayout wrapEdtEmail, EditText edtEmail,
            FrameLayout wrapEdtPassword, EditText edtPassword, TextView txtforgotPassword,
            CheckBox cbxUserTerms, TextView txtUsersTerms, ProgressBar progressLogin, Button btnLogin,
            Button btnCreateLogin, Button skipButton) {
        super(bindingComponent, root, localFieldCount);
        this.layoutLogin = layoutLogin;
        this.header = header;
        this.imgHeader = imgHeader;
        this.img = img;
        this.layoutMiddle = layoutMiddle;
        this.wrapEdtFirstName = wrapEdtFirstName;
        this.edtFirstName = edtFirstName;
        this.wrapEdtLastName = wrapEdtLastName;
        this.edtLastName = edtLastName;
        this.wrapEdtEmail = wrapEdtEmail;
        this.edtEmail = edtEmail;
        this.wrapEdtPassword = wrapEdtPassword;
        this.edtPassword = edtPassword;
        this.txtforgotPassword = txtforgotPassword;
        this.cbxUserTerms = cbxUserTerms;
        this.txtUsersTerms = txtUsersTerms;
        this.progressLogin = progressLogin;
        this.btnLogin = btnLogin;
        this.btnCreateLogin = btnCreateLogin;
        this.skipButton = skipButton;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Detached inflate: no parent and nothing attached, so the caller places the returned
        // root.
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes null as the binding component, so no custom component is used.
        return inflateInternal(inflater, R.layout.activity_login, parent, attachToParent, null);
    }

    public static ActivityLoginBinding bind(View view) {
        // The view must be the root of an activity_login layout, or the cast to this type does not
        // hold.
        return (ActivityLoginBinding) bind(null, view, R.layout.activity_login);
    }
}

/*
 * Holds every view of fragment_login that the code can reach. These are a VideoView with a plain
 * View over it, two LinearLayouts, and five EditTexts, each inside its own FrameLayout. The rest
 * are two Switches that each sit with a TextView in their own LinearLayout, another TextView, a
 * ProgressBar and three Buttons. All are final fields set in one constructor call. Static
 * factories inflate the layout afresh or bind to a view already inflated from it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_login.xml: the views that the code reads, by id. */
public abstract class FragmentLoginBinding extends ViewDataBinding {

    public final VideoView videoView;

    /**
     * Typed as a plain View, so without a cast only View methods such as alpha or visibility are
     * available.
     */
    public final View alphaVideo;

    public final LinearLayout layoutLogin;

    public final LinearLayout layoutForm;

    /**
     * Each EditText below is paired with the FrameLayout declared before it. The wrapper and the
     * field are separate references, so code can hide or style the wrapper and still read the
     * field on its own.
     */
    public final FrameLayout wrapEdtFirstName;

    public final EditText edtFirstName;

    public final FrameLayout wrapEdtLastName;

    public final EditText edtLastName;

    public final FrameLayout wrapEdtEmail;

    public final EditText edtEmail;

    public final FrameLayout wrapEdtPassword;

    public final EditText edtPassword;

    public final FrameLayout wrapEdtConfirmPassword;

    public final EditText edtConfirmPassword;

    public final LinearLayout layoutUserTerms;

    /**
     * This is android.widget.Switch, the platform class, so its API is the platform one.
     */
    public final Switch swtUserTerms;

    public final TextView txtUsersTerms;

    public final LinearLayout layoutPolicy;

    public final Switch swtPolicy;

    public final TextView txtPolicy;

    public final TextView txtforgotPassword;

    public final ProgressBar progressLogin;

    public final Button btnLogin;

    public final Button btnCreateLogin;

    public final Button buttonGuest;

    /**
     * Twenty-five views arrive in a fixed order that the subclass's lookups must follow. Many
     * neighbours share a type, such as the five EditTexts, so a swapped pair compiles and silently
     * binds the wrong view.
     */
    protected FragmentLoginBinding(Object bindingComponent, View root, int localFieldCount,
            VideoView videoView, View alphaVideo, LinearLayout layoutLogin, LinearLayout layoutForm,
            FrameLayout wrapEdtFirstName, EditText edtFirstName, FrameLayout wrapEdtLastName,
            EditText edtLastName, FrameLayout wrapEdtEmail, EditText edtEmail, FrameLayout wrapEdtPassword,
            EditText edtPassword, FrameLayout wrapEdtConfirmPassword, EditText edtConfirmPassword,
            LinearLayout layoutUserTerms, Switch swtUserTerms, TextView txtUsersTerms,
            LinearLayout layoutPolicy, Switch swtPolicy, TextView txtPolicy, TextView txtforgotPassword,
            ProgressBar progressLogin, Button btnLogin, Button btnCreateLogin, Button buttonGuest) {
        super(bindingComponent, root, localFieldCount);
        this.videoView = videoView;
        this.alphaVideo = alphaVideo;
        this.layoutLogin = layoutLogin;
        this.layoutForm = layoutForm;
        this.wrapEdtFirstName = wrapEdtFirstName;
        this.edtFirstName = edtFirstName;
        this.wrapEdtLastName = wrapEdtLastName;
        this.edtLastName = edtLastName;
        this.wrapEdtEmail = wrapEdtEmail;
        this.edtEmail = edtEmail;
        this.wrapEdtPassword = wrapEdtPassword;
        this.edtPassword = edtPassword;
        this.wrapEdtConfirmPassword = wrapEdtConfirmPassword;
        this.edtConfirmPassword = edtConfirmPassword;
        this.layoutUserTerms = layoutUserTerms;
        this.swtUserTerms = swtUserTerms;
        this.txtUsersTerms = txtUsersTerms;
        this.layoutPolicy = layoutPolicy;
        this.swtPolicy = swtPolicy;
        this.txtPolicy = txtPolicy;
        this.txtforgotPassword = txtforgotPassword;
        this.progressLogin = progressLogin;
        this.btnLogin = btnLogin;
        this.btnCreateLogin = btnCreateLogin;
        this.buttonGuest = buttonGuest;
    }

    public static FragmentLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes no binding component and inflates by the fragment_login layout id.
        return inflateInternal(inflater, R.layout.fragment_login, parent, attachToParent, null);
    }

    public static FragmentLoginBinding bind(View view) {
        // Narrows the inherited bind result; the cast holds only for a view inflated from this
        // layout.
        return (FragmentLoginBinding) bind(null, view, R.layout.fragment_login);
    }
}

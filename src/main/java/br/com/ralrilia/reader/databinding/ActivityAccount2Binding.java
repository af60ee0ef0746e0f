/*
 * Holds the views of the activity_account2 layout as final fields and offers static factories that
 * inflate that layout or bind a view already inflated from it; the concrete subclass looks the
 * views up and passes them to the protected constructor.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_account2.xml: the views that the code reads, by id. */
public abstract class ActivityAccount2Binding extends ViewDataBinding {

    public final Toolbar toolbarAccount;

    public final EditText txtUserIdEditText;

    public final EditText txtUserEmailEditText;

    public final EditText txtUserNameEditText;

    public final EditText txtUserLastNameEditText;

    public final Button logoffButton;

    public final Button deleteButton;

    /**
     * Views arrive by position; four parameters are EditText, so swapping two lookups in the
     * subclass still compiles but binds the wrong fields.
     */
    protected ActivityAccount2Binding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbarAccount, EditText txtUserIdEditText, EditText txtUserEmailEditText,
            EditText txtUserNameEditText, EditText txtUserLastNameEditText, Button logoffButton,
            Button deleteButton) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarAccount = toolbarAccount;
        this.txtUserIdEditText = txtUserIdEditText;
        this.txtUserEmailEditText = txtUserEmailEditText;
        this.txtUserNameEditText = txtUserNameEditText;
        this.txtUserLastNameEditText = txtUserLastNameEditText;
        this.logoffButton = logoffButton;
        this.deleteButton = deleteButton;
    }

    public static ActivityAccount2Binding inflate(LayoutInflater inflater) {
        // No parent and no attach: the caller must add the returned root itself.
        return inflate(inflater, null, false);
    }

    public static ActivityAccount2Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_account2, parent, attachToParent, null);
    }

    public static ActivityAccount2Binding bind(View view) {
        // The view must be the root of an activity_account2 layout; the cast narrows the
        // ViewDataBinding that bind returns.
        return (ActivityAccount2Binding) bind(null, view, R.layout.activity_account2);
    }
}

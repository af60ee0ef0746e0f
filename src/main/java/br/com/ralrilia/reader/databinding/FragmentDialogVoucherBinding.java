/*
 * Holds the dialog layout's text field and its two buttons, set once at construction by a
 * subclass. Static factories inflate the dialog layout or bind to an already inflated view of it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_dialog_voucher.xml: the views that the code reads, by id. */
public abstract class FragmentDialogVoucherBinding extends ViewDataBinding {

    public final EditText txtVoucher;

    public final Button btnCancel;

    public final Button btnOk;

    /**
     * The three views arrive in field order: text field first, then cancel, then ok. Swapping the
     * two Button arguments would still compile, since both share a type.
     */
    protected FragmentDialogVoucherBinding(Object bindingComponent, View root, int localFieldCount,
            EditText txtVoucher, Button btnCancel, Button btnOk) {
        super(bindingComponent, root, localFieldCount);
        this.txtVoucher = txtVoucher;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
    }

    public static FragmentDialogVoucherBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentDialogVoucherBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The null last argument passes no binding component.
        return inflateInternal(inflater, R.layout.fragment_dialog_voucher, parent, attachToParent, null);
    }

    public static FragmentDialogVoucherBinding bind(View view) {
        return (FragmentDialogVoucherBinding) bind(null, view, R.layout.fragment_dialog_voucher);
    }
}

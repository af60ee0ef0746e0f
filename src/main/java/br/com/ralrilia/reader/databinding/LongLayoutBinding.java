/*
 * Gives typed access to two plain views and four constraint layout containers of the layout. It
 * builds the binding by inflating the layout or by binding an inflated root. A subclass passes the
 * found views in constructor order, and the constructor fixes them in public final fields for code
 * to read and attach listeners to.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/long_layout.xml: the views that the code reads, by id. */
public abstract class LongLayoutBinding extends ViewDataBinding {

    /**
     * Declared as a plain View, so only View methods are available without a cast.
     */
    public final View view;

    public final ConstraintLayout constraintLayoutAbout;

    public final View view02;

    public final ConstraintLayout constraintLayoutRemove1;

    public final ConstraintLayout constraintLayoutDownload1;

    public final ConstraintLayout constraintLayoutShare;

    /**
     * Parameter order decides which found view lands in which field. Passing views in a different
     * order would store them under the wrong names, or fail the cast where the types differ.
     */
    protected LongLayoutBinding(Object bindingComponent, View root, int localFieldCount, View view,
            ConstraintLayout constraintLayoutAbout, View view02, ConstraintLayout constraintLayoutRemove1,
            ConstraintLayout constraintLayoutDownload1, ConstraintLayout constraintLayoutShare) {
        super(bindingComponent, root, localFieldCount);
        this.view = view;
        this.constraintLayoutAbout = constraintLayoutAbout;
        this.view02 = view02;
        this.constraintLayoutRemove1 = constraintLayoutRemove1;
        this.constraintLayoutDownload1 = constraintLayoutDownload1;
        this.constraintLayoutShare = constraintLayoutShare;
    }

    public static LongLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LongLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.long_layout, parent, attachToParent, null);
    }

    public static LongLayoutBinding bind(View view) {
        return (LongLayoutBinding) bind(null, view, R.layout.long_layout);
    }
}

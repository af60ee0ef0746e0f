/*
 * Gives typed access to a progress item's image, circular progress indicator and percentage text.
 * It creates the binding by inflating the item layout or by binding an inflated root. The subclass
 * resolves the views by id, and the constructor fixes them in public final fields that code
 * updates.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import antonkarpenko.circularprogressindicator.CircularProgressIndicator;

import br.com.ralrilia.reader.R;

/** Binding of layout/item_progress_layout.xml: the views that the code reads, by id. */
public abstract class ItemProgressLayoutBinding extends ViewDataBinding {

    public final ImageView progressImg;

    /**
     * Typed to the indicator class imported from the library, so the layout's view with this id
     * must be that class or a subclass of it.
     */
    public final CircularProgressIndicator progressBar1;

    public final TextView percentageProgress;

    protected ItemProgressLayoutBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView progressImg, CircularProgressIndicator progressBar1, TextView percentageProgress) {
        super(bindingComponent, root, localFieldCount);
        this.progressImg = progressImg;
        this.progressBar1 = progressBar1;
        this.percentageProgress = percentageProgress;
    }

    public static ItemProgressLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemProgressLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.item_progress_layout, parent, attachToParent, null);
    }

    public static ItemProgressLayoutBinding bind(View view) {
        return (ItemProgressLayoutBinding) bind(null, view, R.layout.item_progress_layout);
    }
}

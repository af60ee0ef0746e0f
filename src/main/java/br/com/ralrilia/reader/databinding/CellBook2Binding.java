/*
 * Wraps the cover image of the cell_book2 layout in a typed field, and offers static helpers to
 * inflate the cell or bind a root that is already inflated.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/cell_book2.xml: the views that the code reads, by id. */
public abstract class CellBook2Binding extends ViewDataBinding {

    public final ImageView imageCover;

    protected CellBook2Binding(Object bindingComponent, View root, int localFieldCount,
            ImageView imageCover) {
        super(bindingComponent, root, localFieldCount);
        this.imageCover = imageCover;
    }

    public static CellBook2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When inflating into a container that attaches children itself, such as a RecyclerView, pass
     * the parent with attachToParent false.
     */
    public static CellBook2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.cell_book2, parent, attachToParent, null);
    }

    public static CellBook2Binding bind(View view) {
        return (CellBook2Binding) bind(null, view, R.layout.cell_book2);
    }
}

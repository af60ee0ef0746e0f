/*
 * Exposes the ImageButton and the Button of the cell_book_library2 layout as final fields, with
 * static inflate and bind entry points.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/cell_book_library2.xml: the views that the code reads, by id. */
public abstract class CellBookLibrary2Binding extends ViewDataBinding {

    public final ImageButton btnAction;

    public final Button btnState;

    /**
     * Both views are stored as given, so a missing id makes its field null rather than failing
     * here.
     */
    protected CellBookLibrary2Binding(Object bindingComponent, View root, int localFieldCount,
            ImageButton btnAction, Button btnState) {
        super(bindingComponent, root, localFieldCount);
        this.btnAction = btnAction;
        this.btnState = btnState;
    }

    /**
     * No parent and no attaching, so layout_* attributes on the root are ignored.
     */
    public static CellBookLibrary2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CellBookLibrary2Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.cell_book_library2, parent, attachToParent, null);
    }

    /**
     * The view must be the root of cell_book_library2 for the cast to hold.
     */
    public static CellBookLibrary2Binding bind(View view) {
        return (CellBookLibrary2Binding) bind(null, view, R.layout.cell_book_library2);
    }
}

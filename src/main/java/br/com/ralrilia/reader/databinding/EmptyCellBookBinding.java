/*
 * Exposes the text view of the empty_cell_book layout as a final field, and offers static helpers
 * to inflate that layout or bind its root.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/empty_cell_book.xml: the views that the code reads, by id. */
public abstract class EmptyCellBookBinding extends ViewDataBinding {

    /**
     * Taken from the id lookup, so it is null if the layout lacks textEmptyCellBook.
     */
    public final TextView textEmptyCellBook;

    protected EmptyCellBookBinding(Object bindingComponent, View root, int localFieldCount,
            TextView textEmptyCellBook) {
        super(bindingComponent, root, localFieldCount);
        this.textEmptyCellBook = textEmptyCellBook;
    }

    public static EmptyCellBookBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Pass the parent with false when a container attaches its children itself.
     */
    public static EmptyCellBookBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.empty_cell_book, parent, attachToParent, null);
    }

    public static EmptyCellBookBinding bind(View view) {
        return (EmptyCellBookBinding) bind(null, view, R.layout.empty_cell_book);
    }
}

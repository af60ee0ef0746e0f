/*
 * Exposes a library item's cover image, its download container and a progress bar, so code can
 * fill and show them. It creates the binding by inflation or by binding an existing root. The
 * views arrive from the subclass's lookups and are fixed once in public final fields.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/item_recycler_library.xml: the views that the code reads, by id. */
public abstract class ItemRecyclerLibraryBinding extends ViewDataBinding {

    public final ImageView imageCoverLibrary;

    /**
     * Typed as a ConstraintLayout, so the view with this id must be one. The field gives the
     * container, not its children.
     */
    public final ConstraintLayout constraintLayoutDownload;

    public final ProgressBar progressReader;

    protected ItemRecyclerLibraryBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView imageCoverLibrary, ConstraintLayout constraintLayoutDownload,
            ProgressBar progressReader) {
        super(bindingComponent, root, localFieldCount);
        this.imageCoverLibrary = imageCoverLibrary;
        this.constraintLayoutDownload = constraintLayoutDownload;
        this.progressReader = progressReader;
    }

    public static ItemRecyclerLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecyclerLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.item_recycler_library, parent, attachToParent, null);
    }

    public static ItemRecyclerLibraryBinding bind(View view) {
        return (ItemRecyclerLibraryBinding) bind(null, view, R.layout.item_recycler_library);
    }
}

/*
 * Binding for a layout that exposes no child views to code, so it holds only the root view kept by
 * the base class. The static methods inflate fragment_books or bind an existing view of it.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/fragment_books.xml: the views that the code reads, by id. */
public abstract class FragmentBooksBinding extends ViewDataBinding {

    protected FragmentBooksBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static FragmentBooksBinding inflate(LayoutInflater inflater) {
        // Returns a binding whose root is detached; the caller adds it to a parent.
        return inflate(inflater, null, false);
    }

    public static FragmentBooksBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflateInternal(inflater, R.layout.fragment_books, parent, attachToParent, null);
    }

    public static FragmentBooksBinding bind(View view) {
        return (FragmentBooksBinding) bind(null, view, R.layout.fragment_books);
    }
}

/*
 * Exposes the toolbar and progress bar of the activity_all_categories layout as final fields, with
 * static factories that inflate the layout or bind an already inflated one; the subclass supplies
 * the views.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_all_categories.xml: the views that the code reads, by id. */
public abstract class ActivityAllCategoriesBinding extends ViewDataBinding {

    public final Toolbar toolbarMain;

    public final ProgressBar progressAllCategories;

    /**
     * Both views arrive by position; a lookup that finds no view leaves its field null.
     */
    protected ActivityAllCategoriesBinding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbarMain, ProgressBar progressAllCategories) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarMain = toolbarMain;
        this.progressAllCategories = progressAllCategories;
    }

    public static ActivityAllCategoriesBinding inflate(LayoutInflater inflater) {
        // Creates a detached root, which the caller attaches.
        return inflate(inflater, null, false);
    }

    public static ActivityAllCategoriesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_all_categories, parent, attachToParent, null);
    }

    public static ActivityAllCategoriesBinding bind(View view) {
        // The cast is needed because bind returns the base ViewDataBinding type.
        return (ActivityAllCategoriesBinding) bind(null, view, R.layout.activity_all_categories);
    }
}

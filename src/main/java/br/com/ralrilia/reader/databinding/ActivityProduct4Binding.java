/*
 * Exposes the views of activity_product4 as final fields: a toolbar, an image, three text views, a
 * ConstraintLayout, a LikeButton, a button, tabs and a ViewPager2. Static helpers inflate the
 * layout or bind an existing root. The constructor assigns each field once.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_product4.xml: the views that the code reads, by id. */
public abstract class ActivityProduct4Binding extends ViewDataBinding {

    public final Toolbar toolbarProduct;

    public final ImageView imgProduct;

    public final TextView textTitleProduct;

    public final TextView txtAuthorProduct;

    public final ConstraintLayout constraintLayoutCategory;

    public final TextView txtCategoryProduct;

    public final LikeButton favButton;

    public final Button buttonShoppingProduct;

    public final TabLayout tabLayoutId;

    /**
     * ViewPager2 takes a RecyclerView.Adapter, not the PagerAdapter that the ViewPager in
     * ActivityProduct2Binding needs.
     */
    public final ViewPager2 viewPagerId;

    /**
     * Ten views are passed in the order the lookups produce them and are copied unchanged. Any id
     * missing from the layout leaves its field null.
     */
    protected ActivityProduct4Binding(Object bindingComponent, View root, int localFieldCount,
            Toolbar toolbarProduct, ImageView imgProduct, TextView textTitleProduct,
            TextView txtAuthorProduct, ConstraintLayout constraintLayoutCategory,
            TextView txtCategoryProduct, LikeButton favButton, Button buttonShoppingProduct,
            TabLayout tabLayoutId, ViewPager2 viewPagerId) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarProduct = toolbarProduct;
        this.imgProduct = imgProduct;
        this.textTitleProduct = textTitleProduct;
        this.txtAuthorProduct = txtAuthorProduct;
        this.constraintLayoutCategory = constraintLayoutCategory;
        this.txtCategoryProduct = txtCategoryProduct;
        this.favButton = favButton;
        this.buttonShoppingProduct = buttonShoppingProduct;
        this.tabLayoutId = tabLayoutId;
        this.viewPagerId = viewPagerId;
    }

    public static ActivityProduct4Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing a parent lets the root's layout_* attributes be resolved against it, even when
     * attachToParent is false.
     */
    public static ActivityProduct4Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_product4, parent, attachToParent, null);
    }

    /**
     * The view should be the root inflated from activity_product4, and the result is cast to this
     * binding type.
     */
    public static ActivityProduct4Binding bind(View view) {
        return (ActivityProduct4Binding) bind(null, view, R.layout.activity_product4);
    }
}

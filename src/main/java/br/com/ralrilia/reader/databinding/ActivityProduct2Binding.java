/*
 * Collects the views of activity_product2 into final fields: two LinearLayouts, a toolbar, an
 * image, a LikeButton, two buttons, a tab layout and a ViewPager. It also provides static inflate
 * and bind entry points. The fields are filled once, in the constructor, and are never reassigned.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_product2.xml: the views that the code reads, by id. */
public abstract class ActivityProduct2Binding extends ViewDataBinding {

    public final LinearLayout activityMain;

    public final LinearLayout appBarProduct;

    public final Toolbar toolbarProduct;

    public final ImageView imageMainProduct;

    public final LikeButton wishButton;

    public final Button voucher;

    public final Button comprar;

    /**
     * This binding does not connect the tab layout to viewpagerBookDetails; any linking has to be
     * done by the code holding it.
     */
    public final TabLayout tablayoutProduct;

    public final ViewPager viewpagerBookDetails;

    /**
     * Parameters arrive in the order of the layout lookups and are copied field by field. A null
     * argument, from an id absent in the layout, is stored as it is.
     */
    protected ActivityProduct2Binding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout activityMain, LinearLayout appBarProduct, Toolbar toolbarProduct,
            ImageView imageMainProduct, LikeButton wishButton, Button voucher, Button comprar,
            TabLayout tablayoutProduct, ViewPager viewpagerBookDetails) {
        super(bindingComponent, root, localFieldCount);
        this.activityMain = activityMain;
        this.appBarProduct = appBarProduct;
        this.toolbarProduct = toolbarProduct;
        this.imageMainProduct = imageMainProduct;
        this.wishButton = wishButton;
        this.voucher = voucher;
        this.comprar = comprar;
        this.tablayoutProduct = tablayoutProduct;
        this.viewpagerBookDetails = viewpagerBookDetails;
    }

    /**
     * Convenience overload with no parent and no attaching, so the caller must add the root to a
     * hierarchy or set it as content.
     */
    public static ActivityProduct2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityProduct2Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_product2, parent, attachToParent, null);
    }

    public static ActivityProduct2Binding bind(View view) {
        return (ActivityProduct2Binding) bind(null, view, R.layout.activity_product2);
    }
}

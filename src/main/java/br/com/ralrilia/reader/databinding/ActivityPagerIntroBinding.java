/*
 * Holds the intro pager's container, its ViewPager and three buttons as final fields, and gives
 * static ways to inflate activity_pager_intro or bind to its root.
 */
package br.com.ralrilia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import br.com.ralrilia.reader.R;

/** Binding of layout/activity_pager_intro.xml: the views that the code reads, by id. */
public abstract class ActivityPagerIntroBinding extends ViewDataBinding {

    public final RelativeLayout mainContent;

    public final ViewPager viewPager;

    public final Button introButtonSkip;

    public final Button introButtonNext;

    public final Button introButtonFinish;

    /**
     * Stores each view exactly as passed. A view missing from the layout arrives as null and stays
     * null for the binding's life.
     */
    protected ActivityPagerIntroBinding(Object bindingComponent, View root, int localFieldCount,
            RelativeLayout mainContent, ViewPager viewPager, Button introButtonSkip, Button introButtonNext,
            Button introButtonFinish) {
        super(bindingComponent, root, localFieldCount);
        this.mainContent = mainContent;
        this.viewPager = viewPager;
        this.introButtonSkip = introButtonSkip;
        this.introButtonNext = introButtonNext;
        this.introButtonFinish = introButtonFinish;
    }

    public static ActivityPagerIntroBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the root is added to parent. With a non-null parent and false, the
     * parent only supplies layout parameters.
     */
    public static ActivityPagerIntroBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return inflateInternal(inflater, R.layout.activity_pager_intro, parent, attachToParent, null);
    }

    /**
     * The cast relies on the view being the root of activity_pager_intro, so that the lookup
     * yields a binding of this type.
     */
    public static ActivityPagerIntroBinding bind(View view) {
        return (ActivityPagerIntroBinding) bind(null, view, R.layout.activity_pager_intro);
    }
}

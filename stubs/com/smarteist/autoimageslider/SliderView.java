// Stand-in for autoimageslider's SliderView: shows the adapter's current page and, once started, moves to the next every few seconds.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {

    private static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    private static final int AUTO_CYCLE_DIRECTION_LEFT = 1;
    private static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter;
    private SliderViewAdapter.ViewHolder holder;
    private int position;
    private int direction = AUTO_CYCLE_DIRECTION_RIGHT;
    private int step = 1;
    private int scrollTimeInSec = 2;
    private boolean cycling;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            moveToNext();
            postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) sliderAdapter;
        adapter.attach(this);
        removeAllViews();
        holder = null;
        position = 0;
        refresh();
    }

    /** This stand-in draws no page indicator, so there is nothing to animate. */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    /** This stand-in changes pages without a transition. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /** 0 moves right, 1 moves left, 2 goes back and forth. */
    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
        step = direction == AUTO_CYCLE_DIRECTION_LEFT ? -1 : 1;
    }

    public int getScrollTimeInSec() {
        return scrollTimeInSec;
    }

    public void startAutoCycle() {
        removeCallbacks(nextPage);
        cycling = true;
        postDelayed(nextPage, scrollTimeInSec * 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startAutoCycle();
        }
    }

    private void moveToNext() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return;
        }
        int next = position + step;
        if (direction == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH && (next < 0 || next >= count)) {
            step = -step;
            next = position + step;
        }
        position = (next % count + count) % count;
        refresh();
    }

    /** Binds the current page, making its view the first time. */
    void refresh() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            removeAllViews();
            holder = null;
            return;
        }
        position = Math.min(position, count - 1);
        if (holder == null) {
            holder = adapter.onCreateViewHolder(this);
            addView(holder.itemView);
        }
        adapter.onBindViewHolder(holder, position);
    }
}

/*
 * Slides a view in and out by animating its translation between zero and an offset one width or
 * height past the chosen edge. openLayer and closeLayer flip the opened flag immediately, notify
 * the optional listener, then call slide, whose end step reports completion and, on closing, hides
 * the view again.
 */
package br.com.ralrilia.reader.bakerdroid.widget.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer that slides in from the side it sticks to and back out. It starts closed (hidden).
 */
public class SlidingLayer extends FrameLayout {

    /**
     * Any other value given to setStickTo yields a zero offset on both axes, so the layer then
     * appears and disappears in place.
     */
    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;
    public static final int STICK_TO_BOTTOM = -3;
    public static final int STICK_TO_TOP = -4;

    private static final long DURATION = 250;

    private int mStickTo = STICK_TO_BOTTOM;
    private boolean mOpened = false;
    private OnInteractListener mListener;

    /**
     * Callbacks in the order they happen: onOpen then onOpened, onClose then onClosed. The preview
     * pair belongs to a half-open state that this layer does not enter.
     */
    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // INVISIBLE rather than GONE keeps the view measured and laid out, so getWidth and
        // getHeight are known for the first open.
        setVisibility(View.INVISIBLE);
    }

    public void setStickTo(int stickTo) {
        mStickTo = stickTo;
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (mOpened) return;
        // Set before the slide starts, so a second open during the animation returns early.
        mOpened = true;
        if (mListener != null) mListener.onOpen();
        // Opening starts from the closed offset, so the layer always comes in from its own side.
        animate().cancel();
        setTranslationX(closedX());
        setTranslationY(closedY());
        setVisibility(View.VISIBLE);
        slide(0, 0, smoothAnimation, () -> {
            if (mListener != null) mListener.onOpened();
        });
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!mOpened) return;
        mOpened = false;
        if (mListener != null) mListener.onClose();
        slide(closedX(), closedY(), smoothAnimation, () -> {
            setVisibility(View.INVISIBLE);
            if (mListener != null) mListener.onClosed();
        });
    }

    // Closed, the layer sits off its side by its own size: below itself for STICK_TO_BOTTOM.
    private float closedX() {
        return mStickTo == STICK_TO_RIGHT ? getWidth() : mStickTo == STICK_TO_LEFT ? -getWidth() : 0;
    }

    private float closedY() {
        return mStickTo == STICK_TO_BOTTOM ? getHeight() : mStickTo == STICK_TO_TOP ? -getHeight() : 0;
    }

    /**
     * Example: stuck right with width 300, closing animates translationX from 0 to 300 over 250
     * ms; with smooth false the end step runs before openLayer or closeLayer returns.
     */
    private void slide(float x, float y, boolean smooth, Runnable end) {
        animate().cancel();
        if (smooth) {
            animate().translationX(x).translationY(y).setDuration(DURATION).withEndAction(end).start();
        } else {
            setTranslationX(x);
            setTranslationY(y);
            end.run();
        }
    }
}

package br.com.ralrilia.reader.bakerdroid.ui.activity

import android.graphics.Rect
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

/**
 * Listens for soft keyboard visibility changes by analyzing layout adjustments.
 *
 * This utility observes global layout changes and compares them against an
 * estimated keyboard height (in DP) to determine whether the keyboard is currently
 * displayed or not.
 *
 * When the keyboard is detected as open, the listener calls
 * [ReaderActivity.setMKeyboardWasOpenned] with `true`.
 */
internal class KeyboardVisibilityListener(private val activityRootView: View, private val activity: ReaderActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    /** Base keyboard height in DP. */
    private val DefaultKeyboardDP = 100

    /** Minimum height difference in DP treated as an open keyboard. */
    private val EstimatedKeyboardDP = DefaultKeyboardDP + 48

    /** Reusable rectangle to store the visible screen frame. */
    private val rect = Rect()
    private var wasOpened: Boolean = false

    override fun onGlobalLayout() {

        // Converts 148 dp to pixels on each layout; at density 2.0 this gives 296 px.
        val estimatedKeyboardHeight = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP.toFloat(), activityRootView.resources.displayMetrics)
            .toInt()

        activityRootView.getWindowVisibleDisplayFrame(rect)

        // Height hidden outside the visible frame; a 2000 px root with a 1400 px visible frame
        // gives 600.
        val heightDiff = activityRootView.rootView.height - (rect.bottom - rect.top)

        // The threshold is inclusive.
        val isOpen = heightDiff >= estimatedKeyboardHeight

        // The activity is notified only when isOpen differs from wasOpened.
        if (isOpen == wasOpened) {
            Log.d("Keyboard state", "Ignoring global layout change...")
            return
        } else {
            wasOpened = isOpen
            activity.mKeyboardWasOpenned = true
        }
    }
}

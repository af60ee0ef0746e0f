package br.com.ralrilia.reader.bakerdroid.activity

import android.graphics.Rect
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

class KeyboardVisibilityListener(private val activityRootView: View,
                                 private val activity: ReaderActivity): ViewTreeObserver.OnGlobalLayoutListener {

    private val DefaultKeyboardDP = 100 // Base keyboard height in DP
    private val EstimatedKeyboardDP = DefaultKeyboardDP + 48 // Base height plus room for a bar above the keyboard
    private var wasOpened = false
    private val rect = Rect()


    override fun onGlobalLayout() {
        // 148 dp converted to pixels for this screen; at density 2.0 that is 296 px, truncated by
        // toInt().
        val estimatedKeyboardHeight = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP.toFloat(), activityRootView.resources.displayMetrics)
                .toInt()

        // The keyboard counts as open when the visible frame is shorter than the root view by at least the estimated height
        activityRootView.getWindowVisibleDisplayFrame(rect)
        // Root height minus visible frame height, e.g. a 1920 px root with a 1100 px visible frame
        // gives 820.
        val heightDiff = activityRootView.rootView.height - (rect.bottom - rect.top)
        val isOpen = (heightDiff >= estimatedKeyboardHeight)

        if (isOpen == wasOpened) {
            Log.d("Keyboard state", "Ignoring global layout change...")
            return
        } else {
            wasOpened = isOpen
            activity.mKeyboardWasOpenned = true
        }
    }

}

/*
 * Wraps a click handler so that after a handled click, any further clicks within 2500 milliseconds
 * are ignored; the View.singleClick extension installs it as a view's click listener.
 */
package br.com.ralrilia.reader.util

import android.view.View

class SingleClickListener(
    private val click: (View) -> Unit
) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        // Because lastClick starts at 0, the first click always passes, and the timer restarts
        // only on handled clicks.
        if (getLastClickTimeout() > DOUBLE_CLICK_TIMEOUT) {
            lastClick = System.currentTimeMillis()
            click(v)
        }
    }

    private fun getLastClickTimeout() = System.currentTimeMillis() - lastClick

    companion object {
        private const val DOUBLE_CLICK_TIMEOUT = 2500
    }
}

fun View.singleClick(l: (View) -> Unit) = setOnClickListener(SingleClickListener(l))

/*
 * Small view helpers: inflating a layout into a ViewGroup, and setting a grid's column count from
 * the screen width.
 */
package br.com.ralrilia.reader.util.extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * With attach true the parent is returned, not the inflated view.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attach: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attach)

/**
 * Changes and returns the same manager, so the call can be chained after construction.
 */
fun GridLayoutManager.withCalculatedColumns(context: Context?, extendedOptions: Boolean): GridLayoutManager {
    // Throws if context is null.
    val displayMetrics = context!!.resources.displayMetrics
    val dpWidth = displayMetrics.widthPixels / displayMetrics.density
    // One column per 120 dp of screen width. For example, 1080 px at density 2.75 is about 392.7
    // dp, which gives 3 columns. Widths under 120 dp give 0.
    spanCount = (dpWidth / 120).toInt()
    // With extendedOptions the grid is set to vertical, top to bottom. Otherwise orientation and
    // reverse layout keep their current values.
    if (extendedOptions) {
        orientation = LinearLayoutManager.VERTICAL
        reverseLayout = false
    }
    return this
}

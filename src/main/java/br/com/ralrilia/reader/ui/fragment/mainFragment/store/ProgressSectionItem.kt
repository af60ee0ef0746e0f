/*
 * Renders one progress row for a lazy list index. It takes the element at that position, treats it
 * as Progress2 and hands it, with the held activity, to ProgressItem.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.app.Activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import br.com.ralrilia.reader.model.Progress2

class ProgressSectionItem(
    private val items: List<Any?>,
    private val activity: Activity
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a Progress2; any other element, including null, throws
        // ClassCastException.
        val item = items[index] as Progress2
        ProgressItem(item, activity)
    }
}

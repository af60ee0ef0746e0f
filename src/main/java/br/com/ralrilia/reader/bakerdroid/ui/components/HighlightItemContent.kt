/*
 * Renders one row of the highlights list. It takes the highlight at the lazy index and wraps the
 * select and delete callbacks in action objects that capture it. It passes both actions to
 * HighlightItem with the night-mode flag.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew

// ---------------------------------------------------------------------------
// Lazy item content lambda
// ---------------------------------------------------------------------------

/**
 * The `itemContent` lambda for the highlights `LazyColumn`.
 *
 * The select and delete actions are remembered per callback and highlight.
 */
class HighlightItemContent(
    private val items: List<HighlightNew>,
    private val onHighlightSelected: (HighlightNew) -> Unit,
    private val onHighlightDeleted: (HighlightNew) -> Unit,
    private val isNightMode: Boolean
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if the lazy index lies outside items.
        val highlight = items[index]
        // Each action is rebuilt only when its callback or the highlight changes, so HighlightItem
        // gets the same instances across recompositions.
        val onSelect = remember(onHighlightSelected, highlight) {
            HighlightSelectAction(onHighlightSelected, highlight)
        }
        val onDelete = remember(onHighlightDeleted, highlight) {
            HighlightDeleteAction(onHighlightDeleted, highlight)
        }
        HighlightItem(
            highlight = highlight,
            onClick = onSelect,
            onDelete = onDelete,
            isNightMode = isNightMode
        )
    }
}

package br.com.ralrilia.reader.bakerdroid.ui.components

import br.com.ralrilia.reader.bakerdroid.model.HighlightNew

/**
 * Delete action for a highlight row: forwards the row's [highlight] to [onHighlightDeleted].
 */
internal class HighlightDeleteAction(
    private val onHighlightDeleted: (HighlightNew) -> Unit,
    private val highlight: HighlightNew
) : () -> Unit {
    /**
     * Always passes the highlight captured at construction, whichever row is clicked later.
     */
    override fun invoke() { onHighlightDeleted(highlight) }
}

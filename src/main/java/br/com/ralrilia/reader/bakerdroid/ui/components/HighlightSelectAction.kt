package br.com.ralrilia.reader.bakerdroid.ui.components

import br.com.ralrilia.reader.bakerdroid.model.HighlightNew

/**
 * Click action for a highlight row: forwards the row's [highlight] to [onHighlightSelected].
 */
internal class HighlightSelectAction(
    private val onHighlightSelected: (HighlightNew) -> Unit,
    private val highlight: HighlightNew
) : () -> Unit {
    /**
     * Always passes the highlight captured at construction, whichever row is clicked later.
     */
    override fun invoke() { onHighlightSelected(highlight) }
}

package br.com.ralrilia.reader.bakerdroid.ui.components

import br.com.ralrilia.reader.bakerdroid.model.IndexReader

/**
 * Click action for a chapter row: forwards the row's [chapter] to [onChapterSelected].
 */
internal class ChapterSelectAction(
    private val onChapterSelected: (IndexReader) -> Unit,
    private val chapter: IndexReader
) : () -> Unit {
    /**
     * Always passes the chapter captured at construction to the callback.
     */
    override fun invoke() { onChapterSelected(chapter) }
}

/*
 * Renders one row of the chapter list. It takes the chapter at the lazy index, works out whether
 * it is selected, and passes ChapterItem a click action that is remembered per callback and
 * chapter.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.ralrilia.reader.bakerdroid.model.IndexReader

/**
 * The `itemContent` lambda for the chapter list LazyColumn.
 *
 * A chapter is shown as selected when its position in [chapters] equals [currentChapter].
 */
class ChapterItemContent(
    private val items: List<IndexReader>,
    private val chapters: List<IndexReader>,
    private val currentChapter: Int,
    private val onChapterSelected: (IndexReader) -> Unit,
    private val isNightMode: Boolean
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val chapter = items[index]
        // indexOf compares with equals and returns the first match. Of duplicate chapters, only
        // the first can be selected. A chapter absent from chapters yields -1.
        val isSelected = chapters.indexOf(chapter) == currentChapter
        
        // Keyed on both values, so the same action instance survives recomposition until the
        // callback or chapter changes.
        val onSelect = remember(onChapterSelected, chapter) {
            ChapterSelectAction(onChapterSelected, chapter)
        }
        
        ChapterItem(
            chapter = chapter,
            isSelected = isSelected,
            onClick = onSelect,
            isNightMode = isNightMode
        )
    }
}

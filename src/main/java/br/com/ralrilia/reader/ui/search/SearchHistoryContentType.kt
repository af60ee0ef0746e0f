/*
 * Adapts a content-type function that works per item to the index-based form a lazy list asks for.
 */
package br.com.ralrilia.reader.ui.search

import br.com.ralrilia.reader.model.SearchItem

class SearchHistoryContentType(
    val contentType: (SearchItem) -> Any?,
    val items: List<SearchItem>
) : Function1<Int, Any?> {
    /**
     * Maps a list index to its item's content type, which may be null.
     */
    override fun invoke(index: Int): Any? {
        // An index outside items throws, so items must match the list's count.
        return contentType(items[index])
    }
}

/*
 * Adapts a key function that works per item to the index-based form a lazy list uses to keep each
 * item's identity when the list changes.
 */
package br.com.ralrilia.reader.ui.search

import br.com.ralrilia.reader.model.SearchItem

class SearchHistoryKey(
    val key: (SearchItem) -> Any,
    val items: List<SearchItem>
) : Function1<Int, Any> {
    /**
     * Maps a list index to its item's key; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

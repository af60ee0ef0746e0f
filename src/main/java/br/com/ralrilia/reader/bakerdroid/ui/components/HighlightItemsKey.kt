package br.com.ralrilia.reader.bakerdroid.ui.components

/**
 * Maps a list index of the highlights list to the key of the item at that index.
 */
class HighlightItemsKey(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The key function sees the item, not the index. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

package br.com.ralrilia.reader.bakerdroid.ui.components

/**
 * The contract that maps a list index to a key.
 */
class ChapterItemsKey(
    val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * The key function sees the item, not the index. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

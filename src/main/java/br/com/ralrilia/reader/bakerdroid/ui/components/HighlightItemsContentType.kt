package br.com.ralrilia.reader.bakerdroid.ui.components

/**
 * Maps a list index of the highlights list to the content type of the item at that index.
 */
class HighlightItemsContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The result may be null. An out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

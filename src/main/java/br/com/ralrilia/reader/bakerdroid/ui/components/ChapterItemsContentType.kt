package br.com.ralrilia.reader.bakerdroid.ui.components

/**
 * The contract used to group list items by content type for Compose node recycling.
 */
class ChapterItemsContentType(
    val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The result may be null. An out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

package br.com.ralrilia.reader.bakerdroid.ui.components

/**
 * Default per-item function of the chapter list: returns `null` for every item.
 */
object ChapterItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every argument, including a null item.
     */
    override fun invoke(item: Any?): Any? = null
}

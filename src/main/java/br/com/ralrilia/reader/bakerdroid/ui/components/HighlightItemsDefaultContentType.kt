package br.com.ralrilia.reader.bakerdroid.ui.components

/**
 * Default per-item function of the highlights list: returns `null` for every item.
 */
object HighlightItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every argument, including a null item.
     */
    override fun invoke(item: Any?): Any? = null
}

package br.com.ralrilia.reader.ui.search

/**
 * Always returns null, whatever item is passed, including null itself.
 */
private class SearchBookKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

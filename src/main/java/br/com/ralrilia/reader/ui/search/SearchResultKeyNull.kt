package br.com.ralrilia.reader.ui.search

private class SearchResultKeyNull : (Any?) -> Any? {
    /**
     * Always returns null, whatever item is passed, including null itself.
     */
    override fun invoke(item: Any?): Any? = null
}

/*
 * Its parameter accepts Any?, so it fits where a (SearchItem) -> Any? content-type function is
 * expected.
 */
package br.com.ralrilia.reader.ui.search

/**
 * Returns null for every item, so all items share one null value.
 */
object SearchHistoryDefaultContentType :
    Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

package br.com.ralrilia.reader.ui.search

/**
 * Returns null for every item, so all items share one null value.
 */
object SearchActivity2KtSearchScreen2Items5 :
    Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

package br.com.ralrilia.reader.ui.search

import br.com.ralrilia.reader.model.Book2

private class SearchBookContentType(
    private val contentType: (Book2) -> Any?,
    private val items: List<Book2>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Adapts a per-book content-type function into a lookup by index over items; the index must be in
 * range.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import br.com.ralrilia.reader.model.Book2

class BookContentTypeAt(
    private val contentType: (Book2) -> Any?,
    private val items: List<Book2>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

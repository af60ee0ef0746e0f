/*
 * Turns a key function for each book into one indexed by position, reading items at that index.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import br.com.ralrilia.reader.model.Book2

class BookKeyAt(
    private val key: (Book2) -> Any,
    private val items: List<Book2>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Index-to-key adapter for a lazy list: it looks up the element at the index and returns what the
 * key function yields for it.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

// Maps a lazy list index to the key of the item at that position.
class ProgressSectionKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * The index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

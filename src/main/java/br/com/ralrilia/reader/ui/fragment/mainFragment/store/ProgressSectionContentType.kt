/*
 * Adapts a per-item content-type function into the index-based form lazy lists take, looking the
 * item up by position before calling contentType.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

// Maps a lazy list index to the content type of the item at that position.
class ProgressSectionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * The index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

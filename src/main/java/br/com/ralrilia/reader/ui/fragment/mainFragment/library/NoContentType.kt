/*
 * Singleton function object for any content-type slot, reporting no type.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.library

object NoContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always yields null, for any input.
     */
    override fun invoke(item: Any?): Nothing? = null
}

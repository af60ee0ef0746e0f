package br.com.ralrilia.reader.ui.fragment.mainFragment.library

object NoBookKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always yields null, for any input.
     */
    override fun invoke(p1: Any?): Nothing? = null
}

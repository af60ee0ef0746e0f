package br.com.ralrilia.reader.bakerdroid.listener

/**
 * Callback interface for components that need to be notified when
 * a book page has finished loading.
 */
interface PageLoadListener {

    /**
     * Called when a page has been loaded.
     *
     * @param pageIndex The index of the page that has just been loaded.
     */
    fun onPageLoaded(pageIndex: Int)

}

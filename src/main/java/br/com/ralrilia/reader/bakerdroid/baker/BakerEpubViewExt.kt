/*
 * Adapts a set of Kotlin lambdas into the BakerEpubView HPubListener interface, so a Compose
 * caller can react to publication and page events without writing a listener class. The anonymous
 * object built here holds no state of its own, and each callback passes its arguments unchanged to
 * the matching lambda.
 */
package br.com.ralrilia.reader.bakerdroid.baker

import android.view.View
import android.webkit.WebChromeClient

/**
 * All eight lambdas are required, so the caller must supply a handler, even an empty one, for
 * every event.
 */
fun BakerEpubView.setUpForCompose(
    onHPubLoaded: () -> Unit,
    onPageLoaded: (page: Int) -> Unit,
    onPageSelected: (position: Int) -> Unit,
    onPageBeforeDestroy: (position: Int) -> Unit,
    onPageDestroyed: (position: Int) -> Unit,
    onShowCustomView: (view: View, callback: WebChromeClient.CustomViewCallback) -> Unit,
    onHideCustomView: () -> Unit,
    onError: (message: String) -> Unit,
) {
    setHpubListener(object : BakerEpubView.HPubListener {
        override fun onPageLoaded(page: Int) = onPageLoaded(page)
        override fun onError(message: String) = onError(message)
        override fun onHPubLoaded() = onHPubLoaded()
        override fun onPageSelected(position: Int) = onPageSelected(position)
        override fun onPageBeforeDestroy(position: Int) = onPageBeforeDestroy(position)
        override fun onPageDestroyed(position: Int) = onPageDestroyed(position)
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) =
            onShowCustomView(view, callback)
        override fun onHideCustomView() = onHideCustomView()
    })
}

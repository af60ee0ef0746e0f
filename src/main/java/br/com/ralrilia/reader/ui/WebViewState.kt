/*
 * Models the state of a web page load: loading, loaded, or failed with a message.
 */
package br.com.ralrilia.reader.ui

sealed class WebViewState {
    data object Loading: WebViewState()
    data object Success: WebViewState()
    data class Error(val message: String): WebViewState()
}

/*
 * Wraps a Kotlin lambda as a Firebase Storage progress listener, passing each snapshot through
 * unchanged.
 */
package br.com.ralrilia.reader.ui.product

import com.google.firebase.storage.OnProgressListener

class OnProgressListenerAdapter(
    private val function: (Any?) -> Unit
) : OnProgressListener<Any?> {
    override fun onProgress(snapshot: Any?) {
        function(snapshot)
    }
}

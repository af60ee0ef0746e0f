/*
 * Wraps a Kotlin lambda as a Play services task success listener, forwarding each result
 * unchanged.
 */
package br.com.ralrilia.reader.ui.product

import com.google.android.gms.tasks.OnSuccessListener

class OnSuccessListenerAdapter(
    private val function: (Any?) -> Unit
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}

/*
 * Passes a download failure to the waiting coroutine by resuming it with the exception, so the
 * suspended caller sees it thrown.
 */
package br.com.ralrilia.reader.ui.product

import com.google.android.gms.tasks.OnFailureListener

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

internal class DownloadFailureHandler(
    private val continuation: CancellableContinuation<Boolean>
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        continuation.resumeWithException(exception)
    }
}

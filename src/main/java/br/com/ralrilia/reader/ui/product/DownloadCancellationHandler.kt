/*
 * Invoked with any cause or null, it cancels the wrapped Firebase download task.
 */
package br.com.ralrilia.reader.ui.product

import com.google.firebase.storage.FileDownloadTask

internal class DownloadCancellationHandler(
    private val downloadTask: FileDownloadTask
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        downloadTask.cancel()
    }
}

/*
 * Converts each Firebase download snapshot into a whole percentage and offers it to a flow channel
 * without suspending.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.ui.DownloadProgress

import com.google.firebase.storage.FileDownloadTask

import kotlinx.coroutines.channels.ProducerScope

internal class DownloadProgressReporter(
    private val channel: ProducerScope<DownloadProgress>
) : (FileDownloadTask.TaskSnapshot) -> Unit {

    override fun invoke(snapshot: FileDownloadTask.TaskSnapshot) {
        // For example, 512 of 2048 bytes gives 25, and fractions are truncated down.
        val progress = (100.0 * snapshot.bytesTransferred / snapshot.totalByteCount).toInt()
        channel.trySend(DownloadProgress.InProgress(progress))
    }
}

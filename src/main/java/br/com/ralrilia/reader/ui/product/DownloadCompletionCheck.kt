/*
 * When a download succeeds, it resumes a waiting coroutine with whether the local file exists, and
 * first broadcasts library, favorites and request updates for the book when the file is there.
 */
package br.com.ralrilia.reader.ui.product

import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Book2

import com.google.firebase.storage.FileDownloadTask

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class DownloadCompletionCheck(
    private val localFile: File,
    private val book: Book2,
    private val continuation: CancellableContinuation<Boolean>
) : (FileDownloadTask.TaskSnapshot?) -> Unit {

    override fun invoke(snapshot: FileDownloadTask.TaskSnapshot?) {
        // The file's existence decides the result, and the snapshot, which may be null, is never
        // read.
        if (localFile.exists()) {
            CentralCustomListener.onUpdateLibrary2(-1, book)
            CentralCustomListener.onUpdateFavorites(book)
            CentralCustomListener.onUpdateRequestedProduct()
            CentralCustomListener.onUpdateRequested()
            continuation.resume(true)
        } else {
            continuation.resume(false)
        }
    }
}

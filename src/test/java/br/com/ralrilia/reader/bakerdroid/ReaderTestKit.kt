/*
 * Helpers shared by the reader tests: a WebView that records scripts, a wait that drives the main
 * looper, a Storage download, and a search of the view tree for the book pager. download uses
 * waitUntil, so Firebase callbacks only land while the main looper is being idled here.
 */
package br.com.ralrilia.reader.bakerdroid

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.model.Book2
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Robolectric's WebView runs no script: this one keeps each script and answers it as the page would. */
class ScriptWebView(context: Context, private val answer: (String) -> String? = { null }) : WebView(context) {
    // Every script passed in, kept in call order.
    val scripts = mutableListOf<String>()

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        scripts += script
        // Answers synchronously, before evaluateJavascript returns, with null unless the answer
        // function gives a value.
        resultCallback?.onReceiveValue(answer(script))
    }
}

/** Runs the main looper until done holds (work on other threads posts back to it). */
fun waitUntil(done: () -> Boolean) {
    // At most 250 rounds of about 20 ms each, so roughly five seconds before the test fails.
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("Tempo esgotado")
}

/** Fetches the book's EPUB to files/books/<id>.epub from Storage (epub/<uid>.epub), as ProductViewModel does. */
fun download(context: Context, book: Book2): File {
    // The books folder is created first so that getFile has a directory to write into.
    val file = File(context.filesDir, "books/${book.id}.epub").apply { parentFile!!.mkdirs() }
    val task = FirebaseStorage.getInstance().reference.child("epub/${book.uid}.epub").getFile(file)
    waitUntil { task.isComplete }
    return file
}

/**
 * Depth-first search that returns the first BakerEpubView in the tree, or null when there is none.
 */
fun findBaker(view: View): BakerEpubView? = when (view) {
    is BakerEpubView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findBaker(view.getChildAt(it)) }
    else -> null
}

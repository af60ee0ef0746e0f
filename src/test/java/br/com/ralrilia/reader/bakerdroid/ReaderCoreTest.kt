/*
 * Opens a sample book through the reader core under Robolectric. It checks unpacking,
 * table-of-contents navigation, saved position and progress, and highlights kept per page in
 * Firestore. openBook unpacks the EPUB when needed, lists the spine pages and loads them into a
 * BakerEpubView that uses the given ScriptWebView; viewModel builds a ReaderViewModel over that
 * view. JUnit makes a new instance for each test, so setting documentID on book affects that test
 * only.
 */
package br.com.ralrilia.reader.bakerdroid

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.listener.CustomCenterListener
import br.com.ralrilia.reader.bakerdroid.model.IndexReader
import br.com.ralrilia.reader.bakerdroid.util.EpubUtils
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.bakerdroid.util.Utils
import br.com.ralrilia.reader.bakerdroid.util.setColorTextScript
import br.com.ralrilia.reader.bakerdroid.viewModel.ReaderRepository
import br.com.ralrilia.reader.bakerdroid.viewModel.ReaderViewModel
import br.com.ralrilia.reader.folioreader.model.BookDecompressed
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.utils.ReviewManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reader core over a stored EPUB (livro_101: OEBPS/content.opf, toc.ncx, cap1..cap3). */
@RunWith(RobolectricTestRunner::class)
class ReaderCoreTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val book = Book2(id = "101", title = "Manhãs de Esperança").apply { uid = "livro_101" }

    /** Unpacks as the older reader's openBook does, pages listed as ReaderActivity2 lists them. */
    private fun openBook(web: ScriptWebView): BakerEpubView {
        val epub = download(context, book).path
        // The unpack folder is the decompression root plus the EPUB's file name. The first test
        // expects this to be the root plus 101/.
        val dir = Utils.getPathePubDec(context) + Utils.getFilename(epub) + "/"
        if (!Utils.isDecompressed(context, epub)) Utils.unzipBook(epub, dir)
        val opf = Utils.getPathOPF(dir)
        val decompressed = BookDecompressed().apply {
            this.book = EpubUtils.readOptimizedEpub(epub).first
            book2 = this@ReaderCoreTest.book
            bookId = "101"
            this.book.spine.spineReferences.forEach { setUrlResources("$dir$opf/" + it.resource.href) }
        }
        return BakerEpubView(context).apply {
            // Assigned before loadData and loadDocument, so it is in place when they run.
            mWebView = web
            loadData(decompressed, this@ReaderCoreTest.book)
            loadDocument(epub, 0, -1, this@ReaderCoreTest.book.title)
        }
    }

    private fun viewModel(baker: BakerEpubView) =
        ReaderViewModel(ReaderRepository(context), ReviewManager(context), SavedStateHandle(mapOf("book_id" to book)))
            .apply { setBakerEpubView(baker) }

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun alarmCancelReachesTheListenersCancelHandler() {
        val heard = mutableListOf<String>()
        CustomCenterListener.getInstance().setAlarmTimeCanceled(object : CustomCenterListener.AlarmTimeChangedListener {
            override fun onAlarmTimeChanged() { heard += "mudou" }
            override fun onAlarmTimeCanceled() { heard += "cancelado" }
        })
        CustomCenterListener.getInstance().alarmCanceled()
        assertEquals(listOf("cancelado"), heard)
    }

    @Test
    fun epubUnzipsToOpfFolderSpinePagesAndIndexTitles() {
        val epub = download(context, book).path
        val dir = Utils.getPathePubDec(context) + "101/"
        // Needs nothing unpacked at the start, so getPathOPF gives null. Afterwards the OPF folder
        // is OEBPS and the three spine pages exist as files, in order. The adapter has one page
        // per spine entry, and each index entry pairs a table-of-contents title with its chapter
        // file.
        assertFalse(Utils.isDecompressed(context, epub))
        assertNull(Utils.getPathOPF(dir))

        val baker = openBook(ScriptWebView(context))

        assertTrue(Utils.isDecompressed(context, epub))
        assertEquals("OEBPS", Utils.getPathOPF(dir))
        val pages = baker.bookDecompressed.urlResources
        assertEquals(listOf("cap1", "cap2", "cap3").map { dir + "OEBPS/$it.xhtml" }, pages)
        assertTrue(pages.all { File(it).isFile })
        assertEquals(3, baker.adapter!!.count)
        assertEquals(
            listOf("O primeiro raio de sol" to "cap1.xhtml", "O café da manhã" to "cap2.xhtml", "Caminhar devagar" to "cap3.xhtml"),
            baker.indexesTitles.map { it.lessonTitle to it.href }
        )
    }

    @Test
    fun indexMovesToChapterPageAndSaveKeepsPositionAndProgressFirst() {
        val web = ScriptWebView(context)
        val baker = openBook(web)
        val viewModel = viewModel(baker)
        val prefs = Prefs(context)
        val other = Book2(id = "102", title = "O Jardim das Promessas")
        // Seeds this book at 10 and another book at 50, so the test can show that saving replaces
        // this book's entry and keeps the other.
        prefs.setProgressList(Prefs.PREFS_PROGRESS_BOOK, listOf(Progress2(book, 10f), Progress2(other, 50f)))

        // indexesTitles[2] is cap3.xhtml, so the pager moves to page 2.
        viewModel.indexSelected(baker.bookDecompressed, baker.indexesTitles[2], baker)
        assertEquals(2, baker.currentItem)
        // The #parte2 fragment does not stop the match: cap2.xhtml gives page 1.
        viewModel.indexSelected(baker.bookDecompressed, IndexReader().apply { href = "cap2.xhtml#parte2" }, baker)
        assertEquals(1, baker.currentItem)
        // An href that matches no spine page leaves the current page at 1.
        viewModel.indexSelected(baker.bookDecompressed, IndexReader().apply { href = "fora.xhtml" }, baker)
        assertEquals(1, baker.currentItem)

        web.scrollTo(0, 450)
        viewModel.saveDataSettingsReader()

        // Keys are the prefix plus the title with its spaces removed. Page index 1 and scroll
        // offset 450 are stored as they are.
        assertEquals(1, prefs.preferences.getInt("currentPageManhãsdeEsperança", -1))
        assertEquals(450, prefs.preferences.getInt("currentScrollingManhãsdeEsperança", -1))
        val progress = prefs.getProgressList(Prefs.PREFS_PROGRESS_BOOK)
        assertEquals(listOf("101", "102"), progress.map { it.book2!!.id })
        // Expected progress is 200/3, about 66.67, which is two of the three pages as a percentage
        // with page index 1 current. It replaces the seeded 10, and the entry stays first.
        assertEquals(200f / 3, progress[0].progress!!, 0.01f)
    }

    @Test
    fun highlightColourIsStoredPerPageAndComesBackForItsPage() {
        FirebaseAuth.getInstance().signInAnonymously()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        book.documentID = "doc-core-101"
        var pageHighlights = ""
        // Answers the page's getHighlights call with whatever pageHighlights holds at that moment,
        // JSON-quoted as an evaluateJavascript result is. Every other script gets null.
        val web = ScriptWebView(context) { if (it == "javascript:readerJS.getHighlights()") JSONObject.quote(pageHighlights) else null }
        val baker = openBook(web)
        val viewModel = viewModel(baker)
        // There is one document per book and user, named documentID|uid. Its field names are page
        // indexes as text.
        val stored = FirebaseFirestore.getInstance().collection("highlights").document("doc-core-101|$uid")
        // Reads the document and blocks until the read completes, then returns its field names. A
        // missing document gives an empty set.
        fun storedPages(): Set<String> {
            val task = stored.get()
            waitUntil { task.isComplete }
            return task.result.data?.keys.orEmpty()
        }
        val onPage1 = """[{"id":1,"cor":"blue","start":3,"end":9}]"""
        val onPage0 = """[{"id":1,"cor":"yellow","start":0,"end":4}]"""

        // Page 1 gets a blue mark. The colour script must reach the page, and the test then waits
        // until field 1 is written.
        baker.setCurrentItem(1, false)
        pageHighlights = onPage1
        viewModel.colorText("blue")
        assertTrue(setColorTextScript("blue") in web.scripts)
        waitUntil { "1" in storedPages() }
        baker.setCurrentItem(0, false)
        pageHighlights = onPage0
        viewModel.colorText("yellow")
        waitUntil { "0" in storedPages() }

        // Back on page 1, the recorded scripts are cleared so that only what onPageLoaded sends is
        // checked.
        baker.setCurrentItem(1, false)
        web.scripts.clear()
        viewModel.onPageLoaded(1)
        waitUntil { web.scripts.any { it.startsWith("readerJS.setHighlights(") } }
        // Exactly one setHighlights call, carrying page 1's blue mark and not page 0's yellow one,
        // shows that highlights are stored and restored per page.
        assertEquals(listOf("readerJS.setHighlights(" + JSONObject.quote(onPage1) + ")"),
            web.scripts.filter { it.startsWith("readerJS.setHighlights(") })
    }
}

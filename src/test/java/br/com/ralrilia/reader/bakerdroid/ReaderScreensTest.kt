/*
 * Drives the reader activities through their openBook entry points on a book fetched by download,
 * then checks which page the BakerEpubView pager shows. The shared host activity only serves to
 * start intents. Each openBook call leaves an intent on the host's shadow, which the test pops and
 * launches itself. The first test launches ReaderActivity2 twice with one intent to check that it
 * resumes on the page left. The second runs two older readers through the same steps, answering
 * their JavaScript by hand through the WebView shadow's last callback.
 */
package br.com.ralrilia.reader.bakerdroid

import android.content.Context
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.activity.ReaderActivity as OlderReaderActivity
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderHighlightActivityNew
import br.com.ralrilia.reader.model.Book2
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The reader screens, opened as the product page and the library open them, on a downloaded book. */
@RunWith(RobolectricTestRunner::class)
class ReaderScreensTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built lazily, so the Robolectric activity is only set up when a test first opens a book;
     * setup() takes it through create, start and resume so it can start activities.
     */
    private val host by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Before
    fun signIn() {
        FirebaseAuth.getInstance().signInAnonymously()
    }

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /**
     * Reads the URL last loaded into the pager's current page WebView from its Robolectric shadow;
     * null when that WebView has loaded nothing.
     */
    private fun shownPage(baker: BakerEpubView): String? = shadowOf(baker.currentPageWebView).lastLoadedUrl

    @Test
    fun reader2OpensDownloadedBookOnItsPageAndResumesWhereLeft() {
        val book = Book2(id = "102", title = "O Jardim das Promessas").apply { uid = "livro_102"; documentID = "doc-screen-102" }
        download(context, book)
        ReaderActivity2.openBook(host, book)
        val intent = shadowOf(host).nextStartedActivity
        // ReaderActivity2 shows pages from an unpacked copy under files/temp/<id>/OEBPS, while the
        // older readers checked below load from files/epubs.
        val pages = context.filesDir.path + "/temp/102/OEBPS/"

        ActivityScenario.launch<ReaderActivity2>(intent).use { scenario ->
            scenario.onActivity { activity ->
                val baker = findBaker(activity.window.decorView)!!
                // The book holds two pages, and a first open starts at index 0 on cap1.
                assertEquals(2, baker.adapter!!.count)
                assertEquals(0, baker.currentItem)
                assertEquals("file://${pages}cap1.xhtml", shownPage(baker))
                // Moving to page 1 without animation sets what the second launch must restore; the
                // scenario is closed after this block, which destroys the activity.
                baker.setCurrentItem(1, false)
            }
        }
        // Same intent a second time: the reader must reopen on index 1, showing cap2.
        ActivityScenario.launch<ReaderActivity2>(intent).use { scenario ->
            scenario.onActivity { activity ->
                val baker = findBaker(activity.window.decorView)!!
                assertEquals(1, baker.currentItem)
                assertEquals("file://${pages}cap2.xhtml", shownPage(baker))
            }
        }
    }

    @Test
    fun olderReadersOpenBookThroughTheirOpenBookListMarksAsWrittenAndSaveAnswersOnBack() {
        val book = Book2(id = "103", title = "Livro Três").apply { uid = "livro_103"; documentID = "doc-screen-103" }
        download(context, book)
        // Both readers get the same steps; each lambda opens the book from the activity it is
        // given.
        val opens = listOf<(AppCompatActivity) -> Unit>({ ReaderActivity.openBook(it, book) }, { OlderReaderActivity.openBook(it, book) })
        for (openBook in opens) {
            openBook(host)
            // The intent only appears after looper work, so the looper is run until one is queued;
            // peek leaves it in place for the next line to pop.
            waitUntil { shadowOf(host).peekNextStartedActivity() != null }
            val intent = shadowOf(host).nextStartedActivity
            // The class to build is read from the intent, so the test follows whichever activity
            // openBook chose; the cast is unchecked because Class.forName returns Class<*>.
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get()

            val baker = activity.findViewById<BakerEpubView>(R.id.baker)
            assertEquals(2, baker.adapter!!.count)
            // The older readers load from files/epubs/<id>/OEBPS rather than from the temp folder
            // ReaderActivity2 uses.
            assertEquals("file://${context.filesDir.path}/epubs/103/OEBPS/cap1.xhtml", shownPage(baker))

            // The highlight list shows a mark's text as written: quotes, slashes and backslashes kept.
            val web = shadowOf(baker.currentPageWebView)
            // Choosing the highlight-list item makes the page run scripts, and the test answers
            // the latest one twice through the shadow's saved callback.
            activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_highlightlist))
            // The first answer is the string null, which is what evaluateJavascript delivers for a
            // script that returns nothing.
            web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
            // The second answer is the highlight array JSON-encoded once more as a string, because
            // evaluateJavascript returns string results; the reader must undo both escaping layers
            // to get the text back.
            web.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote("""[{"id":0,"text":"o \"sol\" e/ou C:\\novo","cor":"highlight_blue","pos":420.0}]"""))
            // The list screen is started through the application, so its intent is popped from the
            // application's shadow, not the host's.
            val list = Robolectric.buildActivity(ReaderHighlightActivityNew::class.java, shadowOf(host.application).nextStartedActivity!!).setup().get()
            assertEquals("o \"sol\" e/ou C:\\novo", (list.findViewById<ListView>(R.id.listHighlight).adapter.getItem(0) as HighlightNew).content)
            // Back saves the page's answers too, not only its highlights.
            activity.onBackPressed()
            // Only the last script evaluated is checked, so pressing back must end with the script
            // that saves responses.
            assertTrue(web.lastEvaluatedJavascript.contains("persistHTMLResponses"))
        }
    }
}

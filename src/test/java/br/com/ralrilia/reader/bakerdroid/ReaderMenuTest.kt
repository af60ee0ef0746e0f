/*
 * Drives ReaderActivity2's Compose menus under Robolectric. It checks the JavaScript each action
 * sends to the current page's WebView and what ends up in Prefs. read opens a book through
 * ReaderActivity2.openBook from a bare host activity and launches the started intent in an
 * ActivityScenario. It then runs the steps on the main thread with the activity and its
 * BakerEpubView. lastScript reads the last script Robolectric recorded for the current page.
 */
package br.com.ralrilia.reader.bakerdroid

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.bakerdroid.util.getSetFontFamilyScript
import br.com.ralrilia.reader.model.Book2
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The reader's top bar menus (font, highlights, back) as a person uses them on a downloaded book. */
@RunWith(RobolectricTestRunner::class)
class ReaderMenuTest {

    /**
     * An empty rule starts no activity of its own. It finds nodes in whatever composition the
     * scenario's activity shows.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        // Each test runs with an anonymous Firebase user, and signOut clears that user after the
        // test.
        FirebaseAuth.getInstance().signInAnonymously()
    }

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** Opens the book in ReaderActivity2 as the product page does. */
    private fun read(id: String, title: String, steps: (ReaderActivity2, BakerEpubView) -> Unit) {
        val book = Book2(id = id, title = title).apply { uid = "livro_$id"; documentID = "doc-menu-$id" }
        download(context, book)
        // The bare activity is only the context openBook starts the reader from. The intent it
        // started is then taken from Robolectric's record.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ReaderActivity2.openBook(host, book)
        ActivityScenario.launch<ReaderActivity2>(shadowOf(host).nextStartedActivity).use { scenario ->
            compose.waitForIdle()
            // findBaker has to find the reader view under the decor view, or the !! throws.
            scenario.onActivity { steps(it, findBaker(it.window.decorView)!!) }
        }
    }

    private fun lastScript(baker: BakerEpubView) = shadowOf(baker.currentPageWebView).lastEvaluatedJavascript

    @Test
    fun fontMenuSendsFamilySizeAndNightModeToThePageAndKeepsThem() = read("104", "Livro Quatro") { _, baker ->
        compose.onNodeWithContentDescription("Fonte").performClick()
        compose.onNodeWithText("Lora").performClick()
        assertEquals(getSetFontFamilyScript("Lora"), lastScript(baker))
        // onNode requires exactly one match, so the font-size slider must be the only node with a
        // SetProgress action. A value of 4 sends textSizeFive and shows the 200% label.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(4f) }
        assertEquals("setFontSize(\"textSizeFive\")", lastScript(baker))
        compose.onNodeWithText("Tamanho da fonte: 200%").assertExists()
        compose.onNodeWithText("Noite").performClick()
        assertEquals("nightMode(true)", lastScript(baker))

        val saved = Prefs(context).preferences
        assertEquals("Lora", saved.getString(Prefs.PREFS_CURRENT_FONT, null))
        assertEquals("textSizeFive", saved.getString(Prefs.PREFS_FONTSMENU_FONTSIZE, null))
        assertTrue(saved.getBoolean(Prefs.PREFS_FONTSMENU_NIGHTMODE, false))
        // The next page, once loaded, is put in night mode too.
        baker.setCurrentItem(1, false)
        val next = baker.currentPageWebView
        shadowOf(next).webViewClient.onPageFinished(next, shadowOf(next).lastLoadedUrl)
        assertEquals("nightMode(true)", lastScript(baker))
    }

    @Test
    fun highlightListShowsThePagesMarksAndTapScrollsToOneThenBackLeaves() = read("105", "Livro Cinco") { activity, baker ->
        val web = shadowOf(baker.currentPageWebView)
        compose.onNodeWithContentDescription("Marcadores").performClick()
        compose.waitForIdle()
        // The page first persists its changes, then answers the summary.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertEquals("javascript:readerJS.summaryHighlights()", web.lastEvaluatedJavascript)
        val summary = """[{"id":0,"text":"um trecho","cor":"blue","pos":420.0},{"id":1,"text":"outro trecho","cor":"pink","pos":900.0}]"""
        // Two marks, at pos 420 and 900, come back JSON-quoted as evaluateJavascript results are,
        // and are listed by their text.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(summary))
        compose.onNodeWithText("um trecho").assertExists()
        compose.onNodeWithText("outro trecho").performClick()
        // Tapping the mark at pos 900 sends scrollTo(0, 600) and closes the list, so the
        // Marcadores title is gone.
        assertEquals("scrollTo(0, 600);", web.lastEvaluatedJavascript)
        compose.onNodeWithText("Marcadores").assertDoesNotExist()

        // The back arrow saves, asks Play for a review (none without a Play Store) and leaves.
        compose.onNodeWithContentDescription("Voltar").performClick()
        assertTrue(activity.isFinishing)
    }
}

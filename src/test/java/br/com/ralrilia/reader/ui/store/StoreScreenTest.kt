/*
 * Drives the store tab of MainActivity with the reader.stub.server property pointed at a local
 * StubServer. Every test starts with a signed-out reader and saved progress of 45.7 for book 101.
 * The tests check the category order and books, that books still list once the server is stopped,
 * that a signed-in reader gets a continue-reading row opening ReaderActivity2, and that the help
 * and search icons open their screens. The started extension reads the intent the last click
 * started.
 */
package br.com.ralrilia.reader.ui.store

import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.assertOpensProduct
import br.com.ralrilia.reader.ui.intro.IntroPagerActivity
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.search.SearchActivity2
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.signOutReader
import br.com.ralrilia.reader.ui.storedBook
import br.com.ralrilia.reader.ui.waitText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class StoreScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        signOutReader()
        // Saved even for signed-out tests, so those tests show that the sign-in state hides the
        // row, not missing progress.
        Prefs(appContext).setProgressList("progressBook", listOf(Progress2(storedBook("101"), 45.7f)))
    }

    @After fun tearDown() = StubServer.stop()

    private fun store() = ActivityScenario.launch(MainActivity::class.java)

    private fun ActivityScenario<MainActivity>.started(): android.content.Intent {
        var next: android.content.Intent? = null
        onActivity { next = shadowOf(it).nextStartedActivity }
        // Fails with NullPointerException when the last action started no activity.
        return next!!
    }

    @Test fun showsActiveCategoriesInOrderWithTheirBooksAndTheServersBanners() {
        store().use { scenario ->
            rule.waitText("Devocionais")
            // Compares the top edge of each category title in root coordinates. The list equals
            // its sorted copy only if Devocionais is above Família and Família is above Infantil.
            val tops = listOf("Devocionais", "Família", "Infantil").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
            assertEquals(tops.sorted(), tops)
            rule.onNodeWithText("Arquivo").assertDoesNotExist()
            listOf("Manhãs de Esperança", "A Família em Harmonia", "Coração Grato").forEach { rule.onNodeWithText(it).assertExists() }
            // Requires at least one Banner node, not a given count.
            assertTrue(rule.onAllNodesWithContentDescription("Banner").fetchSemanticsNodes().isNotEmpty())
            // Signed out, the store shows no continue-reading row.
            rule.onNodeWithText("concluidos", substring = true).assertDoesNotExist()

            rule.onNodeWithText("O Jardim das Promessas").performClick()
            rule.waitForIdle()
            assertOpensProduct(scenario.started(), "102", "Devocionais")
        }
    }

    @Test fun withoutTheBannerServerTheBooksStillShow() {
        // Stopped before launch, so no server answers; the books must still list and no Banner
        // node may appear.
        StubServer.stop()
        store().use {
            rule.waitText("Manhãs de Esperança")
            rule.onNodeWithContentDescription("Banner").assertDoesNotExist()
        }
    }

    @Test fun continueReadingRowShowsProgressAndOpensTheBook() {
        signInReader()
        store().use { scenario ->
            rule.waitText("45% concluidos")
            rule.onNodeWithText("45% concluidos").performClick()
            rule.waitForIdle()
            val reader = scenario.started()
            assertEquals(ReaderActivity2::class.java.name, reader.component?.className)
            // The book travels as a serializable Book2 under book_id and must be 101, the book
            // whose progress setUp saved.
            assertEquals("101", (reader.getSerializableExtra("book_id") as Book2).id)
        }
    }

    @Test fun helpOpensTheIntroAndSearchOpensTheSearchScreen() {
        store().use { scenario ->
            rule.waitText("Devocionais")
            rule.onNodeWithContentDescription("Help").performClick()
            rule.waitForIdle()
            assertEquals(IntroPagerActivity::class.java.name, scenario.started().component?.className)

            // The search icon is taken as the first clickable sibling of the Help icon, so this
            // depends on their order in the row.
            rule.onNodeWithContentDescription("Help").onSiblings().filter(hasClickAction()).onFirst().performClick()
            rule.waitForIdle()
            assertEquals(SearchActivity2::class.java.name, scenario.started().component?.className)
        }
    }
}

/*
 * Tests the library through MainActivity's bottom navigation, and also the older fragments hosted
 * on a plain activity. setUp starts the stub server, signs in a fresh reader, and marks books
 * bought and favourited under that reader's uid. openLibrary is the shared path into the newer
 * library. It waits for the home screen, taps the library tab and returns the fragment, so tests
 * can read its view model's book list. tearDown stops the server after every test.
 */
package br.com.ralrilia.reader.ui.library

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.addShareTarget
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.assertOpensProduct
import br.com.ralrilia.reader.ui.done
import br.com.ralrilia.reader.ui.fragment.LibraryFragment
import br.com.ralrilia.reader.ui.fragment.mainFragment.library.FavoritesFragment
import br.com.ralrilia.reader.ui.fragment.mainFragment.library.LibraryFragment2
import br.com.ralrilia.reader.ui.fragment.mainFragment.library.LibraryFragment3
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.waitApplied
import br.com.ralrilia.reader.ui.waitText
import br.com.ralrilia.reader.ui.waitToast
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class LibraryScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        val uid = signInReader()
        val books = FirebaseFirestore.getInstance().collection("books")
        // Merge writes keep each book's stored fields and only add this uid to the purchase map;
        // done blocks until each write completes.
        listOf("104", "105", "106").forEach { done(books.document(it).set(mapOf("purchase" to mapOf(uid to true)), SetOptions.merge())) }
        // Books 102 and 104 become favourites of the same reader, so 104 is both bought and a
        // favourite.
        listOf("102", "104").forEach { done(books.document(it).set(mapOf("favorities" to mapOf(uid to true)), SetOptions.merge())) }
    }

    @After fun tearDown() = StubServer.stop()

    private fun openLibrary(scenario: ActivityScenario<MainActivity>): LibraryFragment3 {
        rule.waitText("Sua Estante")
        scenario.onActivity { it.findViewById<View>(R.id.bnav_library).performClick() }
        rule.waitText("Livros Baixados")
        var library: LibraryFragment3? = null
        // Found by the LIBRARY tag; the cast fails if another fragment holds that tag.
        scenario.onActivity { library = it.supportFragmentManager.findFragmentByTag("LIBRARY") as LibraryFragment3 }
        return library!!
    }

    @Test fun listsOwnedBooksAndFavouritesAndSorts() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val library = openLibrary(scenario)
            // Titles in the view model's current order, which each sort below changes.
            fun titles() = library.viewModel.booksState.value.map { it.title }

            // The active books bought, and the free ones the app adds for a signed-in reader.
            rule.waitApplied(5_000) { rule.onAllNodesWithContentDescription("Capa do livro").fetchSemanticsNodes().size == 4 }
            // The default order, checked before any sort is chosen.
            assertEquals(listOf("Coração Grato", "A Família em Harmonia", "Histórias à Beira do Rio", "Manhãs de Esperança"), titles())

            rule.onNodeWithContentDescription("Ordenar").performClick()
            rule.onNodeWithText("Título").performClick()
            rule.waitForIdle()
            // Sorting by Título puts the same four in alphabetical order.
            assertEquals(listOf("A Família em Harmonia", "Coração Grato", "Histórias à Beira do Rio", "Manhãs de Esperança"), titles())

            // The download of 101 is only created now, so only the Download sort can notice it.
            File(appContext.filesDir, "books").mkdirs()
            File(appContext.filesDir, "books/101.epub").writeText("epub")
            rule.onNodeWithContentDescription("Ordenar").performClick()
            rule.onNodeWithText("Download").performClick()
            rule.waitForIdle()
            // With only 101 downloaded, the Download sort moves its title to the front.
            assertEquals("Manhãs de Esperança", titles().first())

            rule.onNodeWithText("Favoritos").performClick()
            // Favourites hold 102 and 104; seeing 102's title means the tab has loaded.
            rule.waitText("O Jardim das Promessas")
            // "Sobre" opens a favourite's product under the book's own category.
            rule.onAllNodesWithText("A Família em Harmonia").onLast().performClick()
            rule.onNodeWithText("Sobre").performClick()
            rule.waitForIdle()
            // Book 104 opens under its own category, Família.
            assertOpensProduct(shadowOf(library.requireActivity()).nextStartedActivity, "104", "Família")
        }
    }

    @Test fun olderLibraryFillsItsTabsAndOneRecreatedAfterProcessDeathOpens() {
        // On a device the app's providers start with the process (Picasso draws the favourites' covers).
        Robolectric.setupContentProvider(PicassoProvider::class.java, "br.com.ralrilia.reader.com.squareup.picasso")
        // The theme is set so the older fragments' views inflate with AppTheme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        val library = LibraryFragment2()
        // commitNow attaches LibraryFragment2 at once, so its binding exists for the checks below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, library).commitNow()
        // Only a FavoritesFragment whose view exists counts; one that is created but not shown is
        // skipped.
        fun favourites() = host.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().firstOrNull { it.view != null }
        // Two favourite covers, 102 and 104, mean the tab has loaded; idling inside the wait lets
        // posted work run.
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); favourites()?.binding?.recyclerViewFavorites2?.adapter?.itemCount == 2 }
        assertEquals(listOf("Livros", "Favoritos"), (0..1).map { library.binding.tabLayoutId2.getTabAt(it)!!.text })
        // The progress bar is hidden once loading ends.
        assertEquals(View.GONE, library.binding.progressLibrary.visibility)

        // The older sectioned library as the system recreates it (no list handed over), then a download ends.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, LibraryFragment()).commitNow()
        // Sends the download-done notice to the recreated fragment; the test passes if this
        // returns without throwing.
        CentralCustomListener.onUpdateRequested()
    }

    @Test fun bookOptionsOpenDownloadRemoveAndShare() {
        // Share needs an installed target before the chooser can be started.
        addShareTarget()
        // 101 is already downloaded, while 105 has no file yet, so its Download option must create
        // one.
        val manhas = File(appContext.filesDir, "books/101.epub").apply { parentFile!!.mkdirs(); writeText("epub") }
        val coracao = File(appContext.filesDir, "books/105.epub")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val library = openLibrary(scenario)
            // Four books loaded means covers can be indexed by position in booksState.
            rule.waitUntil(5_000) { library.viewModel.booksState.value.size == 4 }
            // Takes the cover at the title's index in booksState, so it relies on the grid drawing
            // books in list order.
            fun cover(title: String) = rule.onAllNodesWithContentDescription("Capa do livro")[library.viewModel.booksState.value.indexOfFirst { it.title == title }]
            // Pops the next started activity, or null when none is queued.
            fun started() = shadowOf(library.requireActivity()).nextStartedActivity

            // A plain click on a downloaded book opens the reader, with the book in the book_id
            // extra.
            cover("Manhãs de Esperança").performClick()
            rule.waitForIdle()
            started().let {
                assertEquals(ReaderActivity2::class.java.name, it.component?.className)
                assertEquals("101", (it.getSerializableExtra("book_id") as Book2).id)
            }

            // A long press opens the book's options.
            cover("Coração Grato").performTouchInput { longClick() }
            rule.onNodeWithText("Download").performClick()
            rule.waitToast("Download Concluído")
            // Download wrote a non-empty file for 105.
            assertTrue(coracao.length() > 0)

            cover("Manhãs de Esperança").performTouchInput { longClick() }
            rule.onNodeWithText("Remover").performClick()
            // The option and the confirm button share one label, so the last matching node, the
            // dialog's button, confirms.
            rule.onAllNodesWithText("Remover").onLast().performClick()
            rule.waitToast("Livro Removido.")
            assertFalse(manhas.exists())

            cover("Coração Grato").performTouchInput { longClick() }
            rule.onNodeWithText("Compartilhar").performClick()
            var chooser: Intent? = null
            // The chooser is only started after looper work, so it is polled for.
            rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); chooser = started(); chooser != null }
            assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        }
    }
}

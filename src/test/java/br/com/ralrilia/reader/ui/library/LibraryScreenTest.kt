package br.com.ralrilia.reader.ui.library

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.done
import br.com.ralrilia.reader.ui.fragment.mainFragment.library.LibraryFragment3
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.waitText
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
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
        listOf("104", "105", "106").forEach { done(books.document(it).set(mapOf("purchase" to mapOf(uid to true)), SetOptions.merge())) }
        done(books.document("102").set(mapOf("favorities" to mapOf(uid to true)), SetOptions.merge()))
    }

    @After fun tearDown() = StubServer.stop()

    @Test fun listsOwnedBooksAndFavouritesAndSorts() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitText("Sua Estante")
            scenario.onActivity { it.findViewById<View>(R.id.bnav_library).performClick() }
            rule.waitText("Livros Baixados")
            var library: LibraryFragment3? = null
            scenario.onActivity { library = it.supportFragmentManager.findFragmentByTag("LIBRARY") as LibraryFragment3 }
            fun titles() = library!!.viewModel.booksState.value.map { it.title }

            // The active books bought, and the free ones the app adds for a signed-in reader.
            rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Capa do livro").fetchSemanticsNodes().size == 4 }
            assertEquals(listOf("Coração Grato", "A Família em Harmonia", "Histórias à Beira do Rio", "Manhãs de Esperança"), titles())

            rule.onNodeWithContentDescription("Ordenar").performClick()
            rule.onNodeWithText("Título").performClick()
            rule.waitForIdle()
            assertEquals(listOf("A Família em Harmonia", "Coração Grato", "Histórias à Beira do Rio", "Manhãs de Esperança"), titles())

            File(appContext.filesDir, "books").mkdirs()
            File(appContext.filesDir, "books/101.epub").writeText("epub")
            rule.onNodeWithContentDescription("Ordenar").performClick()
            rule.onNodeWithText("Download").performClick()
            rule.waitForIdle()
            assertEquals("Manhãs de Esperança", titles().first())

            rule.onNodeWithText("Favoritos").performClick()
            rule.waitText("O Jardim das Promessas")
        }
    }
}

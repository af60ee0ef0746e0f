/*
 * Drives the main activity under Robolectric with a Compose rule, against a local stub server,
 * with a reader signed in before each test. The one test seeds a Firestore book that has no
 * category and launches the activity. It then walks the bottom bar through store, library and
 * settings, checking each screen by the fragment tag it sits under and by text on screen. It also
 * recreates the activity twice, to check that the selected tab survives and that the store
 * fragment's view model points at the new activity.
 */
package br.com.ralrilia.reader.ui.main

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.ui.fragment.mainFragment.library.LibraryFragment3
import br.com.ralrilia.reader.ui.fragment.mainFragment.store.StoreFragment4
import br.com.ralrilia.reader.ui.fragment.mainFragment.support.SettingsFragment2
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.waitText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        // Port 0 asks for any free port; the port that StubServer.start returns builds the base
        // URL, so the URL always names the server just started.
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        signInReader()
    }

    /**
     * Stops the server after each test, so the next setUp starts a fresh one.
     */
    @After fun tearDown() = StubServer.stop()

    @Test fun opensOnTheStoreAndTheBottomBarSwitchesToLibraryAndSettings() {
        // A book stored without a category still loads, with category 0.
        FirebaseFirestore.getInstance().collection("books").document("199").set(mapOf("id" to "199", "title" to "Rascunho",
            "coverImage" to "", "description" to "", "uid" to "livro_199", "originalValue" to 0, "active" to false, "order" to 0), SetOptions.merge())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitText("Sua Estante")
            // waitUntil only re-runs the condition, so the main looper is idled on each check to
            // let queued work that fills MainActivity.bookList run; it gives up after 5 seconds.
            rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); MainActivity.bookList.any { it.id == "199" && it.categoryId == 0 } }
            // The store is the screen shown first, under the tag STORE.
            scenario.onActivity { assertTrue(it.supportFragmentManager.findFragmentByTag("STORE") is StoreFragment4) }

            scenario.onActivity { it.findViewById<View>(R.id.bnav_library).performClick() }
            rule.waitText("Livros Baixados")
            scenario.onActivity { assertTrue(it.supportFragmentManager.findFragmentByTag("LIBRARY") is LibraryFragment3) }
            // Rotated, the tab on show stays the one selected.
            scenario.recreate()
            rule.waitText("Livros Baixados")
            scenario.onActivity { assertTrue(it.supportFragmentManager.findFragmentByTag("LIBRARY") is LibraryFragment3) }

            scenario.onActivity { it.findViewById<View>(R.id.bnav_support).performClick() }
            // Settings is checked through its views rather than Compose text, so the test only
            // waits for idle before reading them.
            rule.waitForIdle()
            scenario.onActivity {
                assertTrue(it.supportFragmentManager.findFragmentByTag("SETTINGS") is SettingsFragment2)
                assertEquals("Maria", it.findViewById<TextView>(R.id.textNameSetting).text.toString())
            }

            scenario.onActivity { it.findViewById<View>(R.id.bnav_store).performClick() }
            rule.waitText("Sua Estante")
            // Rotated, the store's view model starts screens from the new activity.
            scenario.recreate()
            rule.waitText("Sua Estante")
            // assertSame checks identity: the view model's context must be the recreated activity,
            // not the one that recreate destroyed.
            scenario.onActivity { assertSame(it, (it.supportFragmentManager.findFragmentByTag("STORE") as StoreFragment4).viewModel.context) }
        }
    }
}

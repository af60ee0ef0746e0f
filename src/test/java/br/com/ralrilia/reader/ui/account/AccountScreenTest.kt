/*
 * Launches the account screen for a signed-in reader and drives its logout and delete flows
 * through Compose clicks. Afterwards it checks Firebase, the session prefs, reading progress and
 * downloaded files. The delete test starts a local stub server and puts its address in a system
 * property. It then creates the account through LoginRepository first to learn the id the server
 * gave it.
 */
package br.com.ralrilia.reader.ui.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.data.LoginDataSource
import br.com.ralrilia.reader.data.LoginRepository
import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.model.Result
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.login.LoginActivity2
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.storedBook
import br.com.ralrilia.reader.ui.waitText
import br.com.ralrilia.reader.ui.waitToast
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class AccountScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun showsTheReaderAndLogOutClearsTheSessionAndOpensLogin() {
        signInReader()
        // Progress and a downloaded EPUB are seeded so that logout has something to clear.
        Prefs(appContext).setProgressList("progressBook", listOf(Progress2(storedBook("101"), 10f)))
        // A placeholder file at the path downloads use; only its existence matters.
        val download = File(appContext.filesDir, "books/101.epub").apply { parentFile!!.mkdirs(); writeText("epub") }

        ActivityScenario.launch(AccountActivity3::class.java).use { scenario ->
            rule.waitText("Minha conta")
            listOf("1001", "maria@escola.com.br", "Maria", "Souza").forEach { rule.onNodeWithText(it).assertExists() }

            rule.onNodeWithText("Sair da conta").performClick()
            // Logout asks for confirmation, and Sim confirms it.
            rule.onNodeWithText("Sim").performClick()
            // Lets Compose settle so the activity has started login before its shadow is read.
            rule.waitForIdle()
            scenario.onActivity {
                assertEquals(LoginActivity2::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
                assertTrue(it.isFinishing)
            }
        }
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(UserManager.isSignedIn())
        // The name key is left as an empty string rather than removed, so a null here would fail.
        assertEquals("", appContext.getSharedPreferences(UserManager.PREF_USER_SESSION, 0).getString("USER_NAME", null))
        assertTrue(Prefs(appContext).getProgressList("progressBook").isEmpty())
        // Logout also deletes downloaded books under files/books.
        assertFalse(download.exists())
    }

    @Test fun deleteIsRefusedForAnUnknownAccountThenDeletesAndOpensLogin() {
        // Port 0 asks for any free port; start returns the port it bound, and the property carries
        // the resulting address.
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        try {
            // Signs up an account on the stub, then reads its id from the verification request;
            // any result other than Success fails the test on the cast.
            val id = runBlocking {
                val login = LoginRepository(LoginDataSource())
                login.signup(JsonHelper.getSignUp("Ana", "Lima", "ana.lima@escola.com.br", "segredo1"))
                (login.makeCPBVerificationRequest() as Result.Success).data.results.id
            }
            signInReader()
            // An id the server does not know, so the first delete is refused.
            Prefs(appContext).setUser("idUser", "9999")
            ActivityScenario.launch(AccountActivity3::class.java).use { scenario ->
                rule.waitText("Minha conta")
                rule.onNodeWithText("Excluir conta").performClick()
                rule.onNodeWithText("Sim").performClick()
                rule.waitToast("Não foi possível excluir a conta.")
                // A refused delete leaves the reader signed in.
                assertTrue(UserManager.isSignedIn())

                // Now the real id; the confirm dialog is still showing, so Sim is clicked again
                // without reopening it.
                Prefs(appContext).setUser("idUser", id)
                rule.onNodeWithText("Sim").performClick()
                rule.waitToast("Conta excluída com sucesso.")
                // The retry answers once: no repeat of the refusal, one success, one login screen.
                assertEquals(2, ShadowToast.shownToastCount())
                scenario.onActivity {
                    assertEquals(LoginActivity2::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
                    // A second pop gives null, which shows that only one activity was started.
                    assertNull(shadowOf(it).nextStartedActivity)
                    assertTrue(it.isFinishing)
                }
            }
            assertNull(FirebaseAuth.getInstance().currentUser)
            assertFalse(UserManager.isSignedIn())
        } finally {
            // Stops the server even when an assertion fails.
            StubServer.stop()
        }
    }
}

/*
 * Builds LoginActivity2 against a local stub server whose address is put in a system property. It
 * then drives the sign-up, sign-in, forgot-password and guest flows through the activity's views.
 * Network replies arrive on background threads, so each check goes through waitFor, which keeps
 * idling the main looper. The account helper creates users by posting straight to the stub's
 * signup path, so sign-in tests start with a known account. The session prefs are read back to
 * check what a sign-in saved.
 */
package br.com.ralrilia.reader.ui.login

import android.content.Context
import android.graphics.Matrix
import android.os.Looper
import android.view.View
import android.view.animation.Transformation
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.ui.main.MainActivity
import com.google.firebase.auth.FirebaseAuth
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read takes the prefs as they are at that moment.
     */
    private val session get() = app.getSharedPreferences("br.com.ralrilia.reader.session", Context.MODE_PRIVATE)
    private lateinit var server: String

    @Before fun setUp() {
        server = "http://127.0.0.1:${StubServer.start(0)}"
        System.setProperty("reader.stub.server", server)
        // Signed out so that no Firebase user from another test carries over.
        FirebaseAuth.getInstance().signOut()
    }

    @After fun tearDown() = StubServer.stop()

    // Network calls run on background threads: idle the main looper until the condition holds.
    private fun waitFor(what: String, cond: () -> Boolean) {
        // Ten seconds at most, idling the looper every 20 ms.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        // The latest toast goes into the failure message, so an unexpected reply shows up.
        fail("timeout: $what; toast=" + ShadowToast.getTextOfLatestToast())
    }

    /**
     * Idles after setup so that posted startup work has run before the test touches any views.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity2::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun LoginActivity2.text(id: Int) = findViewById<TextView>(id)
    private fun LoginActivity2.click(id: Int) = findViewById<View>(id).performClick()
    private fun LoginActivity2.started() = shadowOf(this).nextStartedActivity?.component?.className

    private fun account(email: String, password: String) {
        val c = URL("$server/v2/signup.json").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        // Sends the credentials and a fixed name as JSON; any reply other than 200 fails the
        // helper.
        c.outputStream.use { it.write("""{"email":"$email","password":"$password","firstname":"Bia","lastname":"Lima"}""".toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    private fun LoginActivity2.signUpForm(first: String, password: String, confirm: String) {
        text(R.id.edtFirstName).text = first
        text(R.id.edtLastName).text = "Souza"
        text(R.id.edtEmail).text = "ana@escola.com.br"
        text(R.id.edtPassword).text = password
        text(R.id.edtConfirmPassword).text = confirm
    }

    @Test
    fun signUpOpensMainAndSavesSession() {
        val a = open()
        // The first click on Create switches to the sign-up form; the second click, below, submits
        // it.
        a.click(R.id.btnCreateLogin)
        a.signUpForm("Ana", "Senha#123", "Senha#123")
        // Both switches must be on before Create is enabled.
        a.findViewById<CompoundButton>(R.id.swtUserTerms).isChecked = true
        a.findViewById<CompoundButton>(R.id.swtPolicy).isChecked = true
        assertTrue(a.findViewById<View>(R.id.btnCreateLogin).isEnabled)
        a.click(R.id.btnCreateLogin)
        waitFor("main after sign up") { a.started() == MainActivity::class.java.name }
        assertTrue(a.isFinishing)
        assertEquals("ana@escola.com.br", session.getString("USER_EMAIL", null))
        assertTrue(UserManager.isSignedIn())
    }

    @Test
    fun signUpFormRulesShowFieldErrors() {
        val a = open()
        a.click(R.id.btnCreateLogin)
        val create = a.findViewById<View>(R.id.btnCreateLogin)
        // A field's error text, or null when none is set.
        fun error(id: Int) = a.text(id).error?.toString()

        // A digit in the first name is refused.
        a.signUpForm("Ana2", "Senha#123", "Senha#123")
        assertEquals(a.getString(R.string.invalid_firstname), error(R.id.edtFirstName))
        // A password with no uppercase letter is refused.
        a.signUpForm("Ana", "senha#123", "senha#123")
        assertEquals(a.getString(R.string.invalid_uppercase_password), error(R.id.edtPassword))
        // A confirmation that differs by one character is refused.
        a.signUpForm("Ana", "Senha#123", "Senha#124")
        assertEquals(a.getString(R.string.passwords_dont_match), error(R.id.edtConfirmPassword))
        // All fields are valid but the switches are off, so the terms error shows and Create stays
        // disabled.
        a.signUpForm("Ana", "Senha#123", "Senha#123")
        assertEquals(a.getString(R.string.terms_not_accepted), error(R.id.txtUsersTerms))
        assertFalse(create.isEnabled)
    }

    @Test
    fun signInShowsWrongPasswordThenOpensMain() {
        account("bia@escola.com.br", "Senha#123")
        val a = open()
        // As with sign-up, the first click only opens the form.
        a.click(R.id.btnLogin)
        a.text(R.id.edtEmail).text = "bia@escola.com.br"
        a.text(R.id.edtPassword).text = "errada"
        a.click(R.id.btnLogin)
        // The wrong-password toast must arrive before the retry with the right password.
        waitFor("wrong password message") { ShadowToast.getTextOfLatestToast() == "E-mail ou senha inválidos." }
        a.text(R.id.edtPassword).text = "Senha#123"
        a.click(R.id.btnLogin)
        waitFor("main after sign in") { a.started() == MainActivity::class.java.name }
        assertEquals("bia@escola.com.br", session.getString("USER_EMAIL", null))
        assertTrue(UserManager.isSignedIn())
    }

    @Test
    fun signInFormSlidesToItsPlaceTellsOfADownServerAndKeepsItsInputOnRecreation() {
        val c = Robolectric.buildActivity(LoginActivity2::class.java).setup()
        val a = c.get()
        a.click(R.id.btnLogin)
        val t = Transformation()
        // Initialises the form's slide animation and samples it at 1000 ms from a start of 0; the
        // x translation must be 0 there, the form's resting place.
        a.findViewById<View>(R.id.layoutForm).animation.apply { initialize(0, 0, 0, 0); startTime = 0 }.getTransformation(1000, t)
        assertEquals(0f, FloatArray(9).also { t.matrix.getValues(it) }[Matrix.MTRANS_X])
        a.text(R.id.edtEmail).text = "bia@escola.com.br"
        a.text(R.id.edtPassword).text = "Senha#123"
        // With the server stopped, the next sign-in fails to connect.
        StubServer.stop()
        a.click(R.id.btnLogin)
        waitFor("failure message") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.login_failed) }
        // The spinner is hidden again after the failure.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressLogin).visibility)
        // recreate rebuilds the activity, and the email typed before must survive it.
        assertEquals("bia@escola.com.br", c.recreate().get().text(R.id.edtEmail).text.toString())
    }

    @Test
    fun forgotPasswordAnswersKnownAndUnknownEmail() {
        account("bia@escola.com.br", "Senha#123")
        val a = open()
        a.click(R.id.btnLogin)
        a.click(R.id.txtforgotPassword)
        // With no email typed, the link answers with a toast asking for one.
        assertEquals("Preencha o campo de email!", ShadowToast.getTextOfLatestToast())
        for ((email, reply) in listOf("bia@escola.com.br" to "Enviamos as instruções de recuperação para o seu e-mail.",
                                      "ninguem@escola.com.br" to "E-mail não cadastrado.")) {
            a.text(R.id.edtEmail).text = email
            a.click(R.id.txtforgotPassword)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor(reply) { ShadowToast.getTextOfLatestToast() == reply }
        }
    }

    @Test
    fun guestOpensMainAndStaysAnonymous() {
        // The anonymous flag is set beforehand, as the intro leaves it on a fresh install.
        session.edit().putBoolean("USER_ANONYMOUS", true).commit()
        val a = open()
        a.click(R.id.buttonGuest)
        // The guest path starts main at once, so no wait is needed.
        assertEquals(MainActivity::class.java.name, a.started())
        assertTrue(a.isFinishing)
        // A guest is not counted as signed in.
        assertFalse(UserManager.isSignedIn())
    }
}

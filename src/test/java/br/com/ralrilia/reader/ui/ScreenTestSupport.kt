/*
 * Top-level helpers imported by the ui screen tests. signInReader and storedBook block on Firebase
 * tasks through done, which idles the main looper while it polls. The Compose waits idle the
 * looper too, and waitApplied also pushes snapshot notices before each check. assertOpensProduct
 * reads the extras the product screen is opened with, so every list screen test shares one check.
 */
package br.com.ralrilia.reader.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.AuthResult
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.GetResult
import br.com.ralrilia.reader.ui.product.ProductActivity3
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.UUID

// Shared steps of the screen tests: a signed-in reader as UserManager leaves one after the auth
// server's reply, Firestore reads, and waits on Compose text and toasts.

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** Signs in a new reader (Firebase stand-in user plus the session prefs); returns the uid. */
fun signInReader(): String {
    // A random uid gives each test a fresh reader, so purchase or favourite marks written under
    // other uids do not apply.
    val uid = "leitor-" + UUID.randomUUID()
    // UserManager is initialised with the app context before persistData is called on it.
    UserManager.instance(appContext)
    done(FirebaseAuth.getInstance().signInWithCustomToken("custom:$uid"))
    // The auth reply and then the profile fill the session prefs; the account test later expects
    // the profile fields on screen.
    UserManager.persistData(AuthResult("token-$uid", "custom:$uid"))
    UserManager.persistData(GetResult("1001", "maria@escola.com.br", "Maria", "Souza"))
    return uid
}

fun signOutReader() {
    FirebaseAuth.getInstance().signOut()
    UserManager.instance(appContext).clearData()
}

fun <T> done(task: Task<T>): T {
    // There is no timeout of its own; task.result throws when the task failed, which ends the
    // test.
    while (!task.isComplete) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    return task.result
}

fun storedBook(id: String): Book2 {
    val snap = done(FirebaseFirestore.getInstance().collection("books").document(id).get())
    // The !! fails the test when the document does not exist, since toObject then gives null.
    return snap.toObject(Book2::class.java)!!.apply { documentID = snap.id }
}

/**
 * Waits for [condition], first applying state written outside composition: Compose sends those
 * notices on a static dispatcher whose pending message a test's end can drop, and then nothing
 * else sends them.
 */
fun ComposeTestRule.waitApplied(timeoutMillis: Long = 15_000, condition: () -> Boolean) = waitUntil(timeoutMillis) {
    // Runs posted main-thread work first, so writes made by callbacks are in place before the
    // notices go out.
    ShadowLooper.idleMainLooper()
    Snapshot.sendApplyNotifications()
    condition()
}

fun ComposeTestRule.waitText(text: String, substring: Boolean = false) = waitApplied {
    // Passes as soon as at least one node shows the text; with substring true, any node that
    // contains it counts.
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}

fun ComposeTestRule.waitToast(text: String) = waitUntil(15_000) {
    ShadowLooper.idleMainLooper()
    // Only the most recent toast is checked, so a later toast hides an earlier match.
    ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text)
}

/** Installs a messaging app that takes shared text, so the share chooser has a target. */
fun addShareTarget() = shadowOf(appContext.packageManager).apply {
    val app = ComponentName("com.example.mensagens", "com.example.mensagens.Enviar")
    // addActivityIfNotPresent skips a component that is already registered.
    addActivityIfNotPresent(app)
    // The filter matches ACTION_SEND intents for text/plain in the default category, which a
    // chooser resolves against.
    addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
}

/** Checks that [started] opens the product screen on book [bookId], and in [category] when one is given. */
fun assertOpensProduct(started: Intent, bookId: String, category: String? = null) {
    assertEquals(ProductActivity3::class.java.name, started.component?.className)
    // Both extras are read as Serializable and cast, so a missing extra fails the test on the
    // cast.
    assertEquals(bookId, (started.getSerializableExtra("PRODUCT") as Book2).id)
    // Without a category, the CATEGORIES extra is not checked at all.
    category?.let { assertEquals(it, (started.getSerializableExtra("CATEGORIES") as Category2).descricao) }
}

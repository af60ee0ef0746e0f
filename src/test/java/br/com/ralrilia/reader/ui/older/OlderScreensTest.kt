/*
 * Exercises the app's older, view-based screens under Robolectric on a tall screen configuration.
 * Small helpers walk a view tree for its visible texts or for a view of a given type, and poll the
 * main looper until a condition holds. Another helper captures the intent that an older
 * show/openBook helper starts from a plain host activity. Each test gets the stub server URL
 * property before it runs and stops the server afterwards. Tests seed Firestore, app files and
 * preferences before building the activities that read them.
 */
package br.com.ralrilia.reader.ui.older

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew
import br.com.ralrilia.reader.bakerdroid.model.IndexReader
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderHighlightActivityNew
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderIndexActivity
import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.SearchItem
import br.com.ralrilia.reader.ui.ButtonAction
import br.com.ralrilia.reader.ui.ButtonState
import br.com.ralrilia.reader.ui.about.AppAboutActivity
import br.com.ralrilia.reader.ui.account.AccountActivity2
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.categories.CategoriesActivity
import br.com.ralrilia.reader.ui.done
import br.com.ralrilia.reader.ui.login.LoginActivity
import br.com.ralrilia.reader.ui.product.ProductActivity
import br.com.ralrilia.reader.ui.product.ProductActivity2
import br.com.ralrilia.reader.ui.product.ProductLibrary
import br.com.ralrilia.reader.ui.product.ProductViewModel
import br.com.ralrilia.reader.ui.search.SearchActivity
import br.com.ralrilia.reader.ui.search.SearchResultsActivity
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.storedBook
import br.com.ralrilia.reader.ui.terms.UserTermsActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class OlderScreensTest {

    /**
     * Collects texts depth-first in child order. Any view that is not VISIBLE is skipped together
     * with its whole subtree, and so are blank TextViews; buttons and edit fields count, being
     * TextViews.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type, or null when none matches; unlike texts, it does not skip hidden views.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    /**
     * Polls up to 300 times, about 3 seconds of sleep plus looper work, idling the main looper
     * before each check. It returns quietly when time runs out, so callers repeat their assertion
     * afterwards to fail with a message.
     */
    private fun idle(until: () -> Boolean) {
        for (i in 0 until 300) { ShadowLooper.idleMainLooper(); if (until()) return; Thread.sleep(10) }
    }

    /** The screen an older caller opens: its show/openBook helper, run from a plain host activity. */
    private fun startedBy(start: (AppCompatActivity) -> Unit): Intent {
        // The host is fully set up and given the app theme before the helper runs, since the
        // helper starts its screen from it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        start(host)
        var next: Intent? = null
        // nextStartedActivity takes the intent off the host's queue, and polling allows helpers
        // that start the screen later; if nothing starts within the limit, next!! throws.
        idle { next = shadowOf(host).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Returns a check rather than running one, so it can be paired with an intent and retried.
     * Each wanted string must be a substring of some visible text, and a failure message names the
     * activity and lists everything shown.
     */
    private fun shows(vararg wanted: String): (Activity) -> Unit = { a ->
        val shown = texts(a.window.decorView)
        wanted.forEach { assertTrue("${a.javaClass.simpleName} $shown", shown.any { s -> s.contains(it) }) }
    }

    /**
     * An explicit intent for cls; the test loop reads its component to know which activity to
     * build.
     */
    private fun intent(cls: Class<out Activity>) = Intent(appContext, cls)

    @Before fun setUp() {
        // Each test gets its own stub server on a free port.
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
    }

    @After fun tearDown() = StubServer.stop()

    @Test fun eachOlderScreenOpensWithWhatItsCallersPassAndShowsItsContent() {
        signInReader()
        // On a device the app's providers start with the process, before any screen (Picasso needs its own).
        Robolectric.setupContentProvider(PicassoProvider::class.java, "br.com.ralrilia.reader.com.squareup.picasso")
        // Seeds the search history, so the older search screen has "jardim" to show with no query
        // typed.
        Prefs(appContext).setHistory("SEARCHHISTORYKEY", listOf(SearchItem("jardim")))
        File(appContext.filesDir, "books").mkdirs()
        // Places a bundled epub where the app keeps downloaded books, named by book id, so book
        // 101 is on disk.
        File(appContext.filesDir, "books/101.epub").writeBytes(javaClass.classLoader!!.getResource("epub/livro_101.epub")!!.readBytes())
        val devocionais = Category2(true, "Devocionais", 1).apply { documentId = "1" }
        val oldBook = Book(documentID = "101", id = "101", title = "Manhãs de Esperança").apply { uid = "livro_101" }

        // Each entry pairs an intent with a check on the opened screen. Entries built by startedBy
        // take the intent from the helper itself, so they test what the helper puts in it.
        val screens: List<Pair<Intent, (Activity) -> Unit>> = listOf(
            startedBy { ProductActivity.showView(it, View(it), oldBook) } to shows("Manhãs de Esperança"),
            intent(ProductActivity2::class.java).putExtra("PRODUCT", storedBook("102")).putExtra("CATEGORIES", devocionais)
                to shows("O Jardim das Promessas", "Carlos Mendes", "E-Book \$19.9"),
            intent(ProductLibrary::class.java) to { a -> assertNotNull(a.findViewById<View>(android.R.id.content)) },
            intent(LoginActivity::class.java) to shows("Entrar", "Criar conta", "Entrar como visitante"),
            intent(SearchActivity::class.java) to shows("jardim"),
            intent(SearchResultsActivity::class.java).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "jardim") to shows("Busca"),
            intent(CategoriesActivity::class.java).putExtra("ALLCATEGORIESTEXT", "2").putExtra("ALLCATEGORIESTITLE", "Infantil")
                to shows("Infantil", "Histórias à Beira do Rio", "Coração Grato"),
            intent(AccountActivity2::class.java) to shows("1001", "maria@escola.com.br", "Sair da conta"),
            intent(UserTermsActivity::class.java) to { a -> assertNotNull(shadowOf(find(a.window.decorView, WebView::class.java)!!).lastLoadedUrl) },
            intent(AppAboutActivity::class.java) to shows("Editora Exemplo", "Pedro Augusto Ramos", "Desenvolvedor Web"),
            startedBy { ReaderHighlightActivityNew.show(it, listOf(HighlightNew().apply { page = 1; content = "Um trecho marcado"; typeHighlight = HighlightNew.TYPE_HIGHLIGHT_YELLOW_VALUE })) }
                to shows("Um trecho marcado"),
            startedBy { ReaderIndexActivity.show(it, listOf(IndexReader().apply { lessonTitle = "Capítulo 1"; href = "cap1.xhtml" })) } to shows("Capítulo 1"),
            startedBy { br.com.ralrilia.reader.bakerdroid.activity.ReaderActivity.openBook(it, storedBook("101")) }
                to { a -> assertTrue(a.findViewById<BakerEpubView>(R.id.baker).adapter!!.count > 0) },
        )
        for ((intent, check) in screens) {
            // The class comes from the intent's component, so one loop builds every screen type;
            // the cast is unchecked because Class.forName returns Class<*>.
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Retries the check until it passes or polling ends, swallowing failures while content
            // loads; the plain call after it then fails with the helper's message if the screen
            // never got there.
            idle { runCatching { check(screen) }.isSuccess }
            check(screen)
            // The screen must not have finished itself, and the failure message names which screen
            // did.
            assertFalse(screen.javaClass.simpleName, screen.isFinishing)
        }
        // The older search lists what a query finds and hides its progress bar.
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Passing true submits the query, as if the reader pressed search.
        search.findViewById<androidx.appcompat.widget.SearchView>(R.id.searchView).setQuery("promessas", true)
        idle { runCatching { shows("O Jardim das Promessas")(search) }.isSuccess }
        shows("O Jardim das Promessas")(search)
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(search.findViewById<View>(R.id.progressSearch).isShown)
    }

    @Test fun olderLoginTellsOfAWrongPasswordADownServerAndNoNetwork() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun fill(vararg texts: Pair<Int, String>) = texts.forEach { (id, text) -> a.findViewById<TextView>(id).text = text }
        fun tap(id: Int) = a.findViewById<View>(id).performClick()
        a.findViewById<CheckBox>(R.id.cbxUserTerms).isChecked = true
        // A first tap with the terms box checked but both fields empty; nothing about it is
        // asserted.
        tap(R.id.btnLogin)
        fill(R.id.edtEmail to "bia@escola.com.br", R.id.edtPassword to "errada")
        tap(R.id.btnLogin)
        // The password field being cleared marks the failed login as handled, and the toast is
        // read only after that.
        idle { a.findViewById<TextView>(R.id.edtPassword).text.isEmpty() }
        assertEquals("E-mail ou senha inválidos.", ShadowToast.getTextOfLatestToast())
        assertEquals("", a.findViewById<TextView>(R.id.edtPassword).text.toString())

        tap(R.id.btnCreateLogin)
        val signUp = arrayOf(R.id.edtFirstName to "Bia", R.id.edtLastName to "Lima", R.id.edtEmail to "bia@escola.com.br", R.id.edtPassword to "Senha#123")
        fill(*signUp)
        // With the server stopped, the sign-up request cannot connect, and the communication error
        // toast is expected.
        StubServer.stop()
        tap(R.id.btnCreateLogin)
        idle { ShadowToast.getTextOfLatestToast() == "Erro de Comunicação com a ACME" }
        assertEquals("Erro de Comunicação com a ACME", ShadowToast.getTextOfLatestToast())

        // A null active network reports no connection, so both buttons are expected to stop before
        // any request.
        shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        fun offline(button: Int) {
            // Resets toasts so that only this tap's toast is the latest one. The form is refilled,
            // and the progress bar must end GONE rather than left showing.
            ShadowToast.reset()
            fill(*signUp)
            tap(button)
            assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, a.findViewById<View>(R.id.progressLogin).visibility)
        }
        offline(R.id.btnCreateLogin)
        tap(R.id.btnLogin)
        offline(R.id.btnLogin)
    }

    @Test fun readerListsRecreatedAfterTheProcessWasKilledCloseBackToTheReader() {
        for (cls in listOf(ReaderHighlightActivityNew::class.java, ReaderIndexActivity::class.java)) {
            // A new process starts with no list handed over by show.
            cls.getDeclaredField("mList").apply { isAccessible = true }.set(null, null)
            // setup(Bundle()) passes a saved state, as when the system restores the activity; with
            // mList null, the screen must finish itself.
            assertTrue(cls.simpleName, Robolectric.buildActivity(cls, intent(cls)).setup(Bundle()).get().isFinishing)
        }
    }

    @Test fun olderProductPageSavesTheFavouriteOpensOnceAndTellsEachVoucherOutcomeOnce() {
        val uid = signInReader()
        // Marks book 101 as purchased by this reader, merging into the stored document; the epub
        // written below also puts it on disk.
        done(FirebaseFirestore.getInstance().collection("books").document("101").set(mapOf("purchase" to mapOf(uid to true)), SetOptions.merge()))
        File(appContext.filesDir, "books").mkdirs()
        File(appContext.filesDir, "books/101.epub").writeBytes(javaClass.classLoader!!.getResource("epub/livro_101.epub")!!.readBytes())
        // Builds the newer product page for a stored book and a category.
        fun page(id: String) = Robolectric.buildActivity(ProductActivity2::class.java, intent(ProductActivity2::class.java)
            .putExtra("PRODUCT", storedBook(id)).putExtra("CATEGORIES", Category2(true, "Devocionais", 1))).setup().get()

        val owned = page("101")
        // On an owned book that is on disk, the shop button opens the reader. Polling with peek
        // leaves the intent queued for the assertion, and the second read must find nothing, so
        // the reader started exactly once.
        owned.findViewById<View>(R.id.button_shopping_product).performClick()
        idle { shadowOf(owned).peekNextStartedActivity()?.component?.className == ReaderActivity::class.java.name }
        assertEquals(ReaderActivity::class.java.name, shadowOf(owned).nextStartedActivity?.component?.className)
        assertNull(shadowOf(owned).nextStartedActivity)

        val screen = page("102")
        screen.findViewById<View>(R.id.favButton).performClick()
        // The favourite is read back from the stored book, keyed by the reader's uid.
        idle { storedBook("102").favorities?.get(uid) == true }
        assertEquals(true, storedBook("102").favorities?.get(uid))

        // Opens the voucher dialog from the menu, types a code and waits until the dialog closes
        // and a new toast shows. Counting toasts before the tap separates this attempt's message
        // from earlier ones.
        fun redeem(code: String) {
            shadowOf(screen).clickMenuItem(R.id.action_voucher)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.txtVoucher).setText(code)
            val said = ShadowToast.shownToastCount()
            dialog.findViewById<View>(R.id.btnOk).performClick()
            idle { !dialog.isShowing && ShadowToast.shownToastCount() > said }
        }
        // A code the stub server accepts: the book is downloaded and reported as added to the
        // library.
        redeem(StubServer.ECOMMERCE_VOUCHERS[1])
        idle { ShadowToast.showedToast("Download Concluído") }
        assertTrue(ShadowToast.showedToast("Livro adicionado à sua biblioteca!"))
        assertEquals(true, storedBook("102").purchase?.get(uid))
        // The redemption ends with the purchase write's own success; the next code goes in after it.
        val model = ViewModelProvider(screen)[ProductViewModel::class.java]
        // Waits for the download button; the state is compared by value, text and action together.
        idle { model.buttonState.value == ButtonState.Ready("BAIXAR", ButtonAction.Download) }
        val said = ShadowToast.shownToastCount()
        redeem(StubServer.ECOMMERCE_VOUCHERS[1])
        assertEquals("Voucher inválido", ShadowToast.getTextOfLatestToast())
        // The refused repeat says exactly one thing.
        assertEquals(said + 1, ShadowToast.shownToastCount())
    }

    @Test fun olderBookPageDownloadsThenOpensABoughtBookAndLetsGoOfItsReceiver() {
        signInReader()
        val bought = Book(documentID = "105", id = "105", title = "Livro comprado", purchased = true, uid = "livro_105")
        // startedBy yields the intent that showView builds, so this page opens exactly as its
        // older caller opens it.
        val page = Robolectric.buildActivity(ProductActivity::class.java, startedBy { ProductActivity.showView(it, View(it), bought) }).setup()
        val button = page.get().findViewById<View>(R.id.comprar)
        // The book is bought but not on disk, so the first click downloads it to books/105.epub
        // and the second opens ReaderActivity2.
        button.performClick()
        idle { ShadowToast.showedToast("Baixado com sucesso.") }
        assertTrue(File(appContext.filesDir, "books/105.epub").exists())
        button.performClick()
        assertEquals(ReaderActivity2::class.java.name, shadowOf(page.get()).nextStartedActivity?.component?.className)

        page.destroy()
        // After destroy, no receiver whose class is nested in ProductActivity (its name continuing
        // with a $) may stay registered on the application.
        assertTrue(shadowOf(page.get().application).registeredReceivers.none { it.broadcastReceiver.javaClass.name.startsWith(ProductActivity::class.java.name + "$") })
    }
}

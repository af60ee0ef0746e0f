package br.com.ralrilia.reader.ui.product

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.service.RetrofitClient
import br.com.ralrilia.reader.service.Service
import br.com.ralrilia.reader.ui.ButtonState
import br.com.ralrilia.reader.ui.addShareTarget
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.assertOpensProduct
import br.com.ralrilia.reader.ui.done
import br.com.ralrilia.reader.ui.main.MainActivity
import br.com.ralrilia.reader.ui.signInReader
import br.com.ralrilia.reader.ui.signOutReader
import br.com.ralrilia.reader.ui.storedBook
import br.com.ralrilia.reader.ui.waitText
import br.com.ralrilia.reader.ui.waitToast
import com.android.billingclient.api.BillingStandIn
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
class ProductScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Set in setUp from the signed-in reader; the stored book's favourite and purchase maps are
     * keyed by it.
     */
    private lateinit var uid: String

    @Before fun setUp() {
        BillingStandIn.reset()
        uid = signInReader()
    }

    @After fun tearDown() = BillingStandIn.reset()

    /**
     * Callers use the returned scenario in use blocks, so the activity closes at the end of each
     * test.
     */
    private fun open(book: Book2): ActivityScenario<ProductActivity3> {
        val category = Category2(true, "Devocionais", 1).apply { documentId = "1" }
        return ActivityScenario.launch(Intent(appContext, ProductActivity3::class.java)
            .putExtra("PRODUCT", book).putExtra("CATEGORIES", category))
    }

    @Test fun showsTheBookAndSavesTheFavourite() {
        open(storedBook("102")).use {
            rule.waitText("E-Book \$19.9")
            listOf("O Jardim das Promessas", "Carlos Mendes", "Devocionais").forEach { rule.onNodeWithText(it).assertExists() }
            rule.onNodeWithText("Reflexões sobre fé", substring = true).assertExists()
            rule.onNodeWithContentDescription("Favorito").performClick()
            rule.waitToast("Adicionado aos favoritos")
            assertEquals(true, storedBook("102").favorities?.get(uid))
        }
    }

    @Test fun signedOutReaderIsAskedToLogInInsteadOfBuying() {
        // Signs out after setUp signed in, so the page opens for a visitor.
        signOutReader()
        open(storedBook("104")).use {
            rule.waitText("E-Book \$24.9")
            rule.onNodeWithText("E-Book \$24.9").performClick()
            rule.waitText("Faça login para continuar.")
        }
    }

    @Test fun billingAnswersUnpaidUntilTheTestApprovesThePurchase() {
        open(storedBook("102")).use {
            rule.waitText("E-Book \$19.9")
            rule.onNodeWithText("E-Book \$19.9").performClick()
            rule.waitToast("Compra cancelada")
            rule.waitText("E-Book \$19.9")
            assertNull(storedBook("102").purchase?.get(uid))

            // The approval is keyed by the book's uid, so the next purchase of livro_102 succeeds
            // and the button turns to BAIXAR.
            BillingStandIn.approveNextPurchase("livro_102")
            rule.onNodeWithText("E-Book \$19.9").performClick()
            rule.waitText("BAIXAR")
            assertEquals(true, storedBook("102").purchase?.get(uid))
        }
    }

    @Test fun aVoucherMakesTheBookOwnedAndIsThenRefused() {
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        try {
            open(storedBook("102")).use { scenario ->
                rule.waitText("E-Book \$19.9")
                // What the voucher dialog's "Aplicar" calls with the typed code. (Under Robolectric the
                // dialog's text field keeps relaying itself out, so Compose never idles while it shows.)
                fun redeem(code: String) = scenario.onActivity { it.productViewModel.verifyVoucher(code, storedBook("102")) }

                // An empty code is refused with its own message.
                redeem("")
                rule.waitToast("Voucher não pode estar vazio")
                redeem(StubServer.ECOMMERCE_VOUCHERS[0])
                rule.waitText("BAIXAR")
                rule.waitToast("Livro adicionado à sua biblioteca!")
                assertEquals(true, storedBook("102").purchase?.get(uid))

                redeem(StubServer.ECOMMERCE_VOUCHERS[0])
                rule.waitToast("Voucher inválido")
                // The refusals and one success message: nothing else was said.
                assertEquals(3, ShadowToast.shownToastCount())
                // The service's voucher generation builds a request that carries its body.
                assertEquals("POST", RetrofitClient.createService(Service::class.java, "http://127.0.0.1/v1/").generateVoucher("{}").request().method)
            }
        } finally {
            // Stopped in finally, so a failing assertion still frees the server.
            StubServer.stop()
        }
    }

    @Test fun downloadShowsProgressThenOpensTheReader() {
        done(FirebaseFirestore.getInstance().collection("books").document("104")
            .set(mapOf("purchase" to mapOf(uid to true)), SetOptions.merge()))
        open(storedBook("104")).use { scenario ->
            rule.waitText("BAIXAR")
            // Collects every Ready text the button passes through, since progress texts may be too
            // brief to catch with waitText.
            val shown = mutableListOf<String>()
            scenario.onActivity { a ->
                a.lifecycleScope.launch(Dispatchers.Unconfined) {
                    a.productViewModel.buttonState.collect { (it as? ButtonState.Ready)?.let { r -> shown += r.text } }
                }
            }
            rule.onNodeWithText("BAIXAR").performClick()
            rule.waitText("ABRIR")
            // At least one progress text with a percentage of 1 or more must have been shown, such
            // as BAIXANDO 37%; the collected list is printed on failure.
            assertTrue(shown.toString(), shown.any { it.matches(Regex("BAIXANDO [1-9][0-9]*%")) })
            // The saved file must have the same length as the bundled epub for book 104.
            assertEquals(javaClass.classLoader!!.getResource("epub/livro_104.epub")!!.readBytes().size.toLong(),
                File(appContext.filesDir, "books/104.epub").length())

            rule.onNodeWithText("ABRIR").performClick()
            rule.waitForIdle()
            scenario.onActivity { a ->
                val started = shadowOf(a).nextStartedActivity
                assertEquals(ReaderActivity2::class.java.name, started.component?.className)
                // The reader receives the whole book as a serializable Book2 under book_id.
                assertEquals("104", (started.getSerializableExtra("book_id") as Book2).id)
            }
        }
    }

    @Test fun shareOffersALinkThatLeadsBackToTheBook() {
        addShareTarget()
        open(storedBook("102")).use { scenario ->
            rule.waitText("E-Book \$19.9")
            rule.onNodeWithContentDescription("Share link").performClick()
            rule.waitForIdle()
            scenario.onActivity { a ->
                val chooser = shadowOf(a).nextStartedActivity
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
                // The link taken from the share text is opened here, before the store launches
                // below.
                FirebaseDynamicLinks.getInstance().open(Uri.parse(link))
            }
        }
        // The tapped link opens the app on its store, which opens the shared book's page.
        ActivityScenario.launch(MainActivity::class.java).use { store ->
            rule.waitText("Devocionais")
            // The store has started the product page for book 102.
            store.onActivity { a -> assertOpensProduct(shadowOf(a).nextStartedActivity, "102") }
        }
    }
}

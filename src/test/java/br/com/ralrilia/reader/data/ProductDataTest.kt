package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.listener.APIResult
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.VoucherResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** ProductRepository as ProductViewModel calls it: the favourite in Firestore, the two vouchers over HTTP. */
@RunWith(RobolectricTestRunner::class)
class ProductDataTest {

    private val repository = ProductRepository(ProductDataSource())

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        val port = StubServer.start(0)
        System.setProperty("reader.stub.server", "http://127.0.0.1:$port")
    }

    @After
    fun tearDown() {
        StubServer.stop()
        System.clearProperty("reader.stub.server")
        FirebaseAuth.getInstance().signOut()
    }

    private fun book(id: String): Book2 = awaitSuspend {
        StoreDataSource(org.robolectric.RuntimeEnvironment.getApplication()).get(
            FirebaseFirestore.getInstance().collection("books")).first { it.documentID == id }
    }

    /** The map ProductViewModel.toggleFavorite writes, sent the same way. */
    private fun setFavorite(book: Book2, state: Boolean): APIResult<String> {
        val uid = UserManager.getUID()!!
        val map = HashMap<String, Any>()
        book.favorities!![uid] = state
        map["favorities"] = book.favorities!!
        return awaitSuspend { repository.setFavorites(book, map, state) }
    }

    @Test
    fun favouriteIsMergedIntoTheBookAndReadBack() {
        awaitMain<Any?> { done -> FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener { done(null) } }
        val book = book("102")
        assertFalse(repository.isFavorite(book))

        assertTrue(setFavorite(book, true) is APIResult.Success)
        assertTrue(book.favorite)
        val stored = book("102")
        assertTrue(repository.isFavorite(stored))
        assertEquals("O Jardim das Promessas", stored.title)
        assertEquals("Carlos Mendes", stored.author)
        assertEquals(19.9, (stored.originalValue as Number).toDouble(), 0.0)
        assertEquals(true, stored.active)

        assertTrue(setFavorite(stored, false) is APIResult.Success)
        assertFalse(repository.isFavorite(book("102")))
    }

    @Test
    fun ecommerceVoucherIsValidUntilUsedAndAnUnknownOneIsRefused() {
        val code = StubServer.ECOMMERCE_VOUCHERS[0]
        val valid = awaitReply<JsonObject> { repository.ecommerceVoucher(code, it) }
        val voucher = JsonHelper.getJsonVoucherEcommerce(valid.status, valid.body!!).results!!
        assertEquals(1, voucher.status)
        assertEquals(code, voucher.voucherCode)

        val used = awaitReply<JsonObject> { repository.setEcommerceVoucher(JsonHelper.getVoucherInfo(1001, false, code), it) }
        assertEquals(200, used.status)
        val again = awaitReply<JsonObject> { repository.ecommerceVoucher(code, it) }
        assertEquals(0, JsonHelper.getJsonVoucherEcommerce(again.status, again.body!!).results!!.status)

        val unknown = awaitReply<JsonObject> { repository.ecommerceVoucher("NAO-EXISTE", it) }
        assertEquals(0, JsonHelper.getJsonVoucherEcommerce(unknown.status, unknown.body!!).results!!.status)
        val refused = awaitReply<JsonObject> { repository.setEcommerceVoucher(JsonHelper.getVoucherInfo(1001, false, "NAO-EXISTE"), it) }
        assertNull(refused.body)
        assertEquals("Voucher inválido ou já utilizado.", refused.failure)
    }

    @Test
    fun educationVoucherIsValidUntilUsed() {
        val found = awaitReply<JsonObject> { repository.educationVoucher(StubServer.EDUCATION_VOUCHERS[0], it) }
        val result = Gson().fromJson(found.body, VoucherResult::class.java)
        assertEquals(1, result.ret)
        assertEquals(0, result.voucher!!.status)

        val used = awaitReply<JsonObject> { repository.setEducationVoucher(result.voucher!!.idVoucher, it) }
        assertEquals(200, used.status)
        val again = awaitReply<JsonObject> { repository.setEducationVoucher(result.voucher!!.idVoucher, it) }
        assertEquals("Voucher inválido ou já utilizado.", again.failure)

        val unknown = awaitReply<JsonObject> { repository.educationVoucher("NAO-EXISTE", it) }
        assertEquals(0, Gson().fromJson(unknown.body, VoucherResult::class.java).ret)
    }
}

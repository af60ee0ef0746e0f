package br.com.ralrilia.reader.data

import androidx.test.core.app.ApplicationProvider
import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.model.Banner
import br.com.ralrilia.reader.util.Utils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The store's data as StoreViewModel asks for it: books and categories, then banners. */
@RunWith(RobolectricTestRunner::class)
class StoreDataTest {

    private val repository = StoreRepository(StoreDataSource(ApplicationProvider.getApplicationContext()))

    @After
    fun stopServer() {
        StubServer.stop()
        System.clearProperty("reader.stub.server")
    }

    @Test
    fun storeListsActiveBooksLastFirstAndActiveCategoriesByOrdem() = runBlocking {
        val books = repository.getAllBooks(Utils.query())
        assertEquals(listOf("105", "104", "103", "102", "101"), books.map { it.documentID })

        val categories = repository.getCategory()
        assertEquals(listOf("Devocionais", "Família", "Infantil"), categories.map { it.descricao })
        assertEquals(listOf("1", "3", "2"), categories.map { it.documentId })
    }

    @Test
    fun bannersAreParsedIntoBannerAndAFailedCallReachesOnFailure() {
        val port = StubServer.start(0)
        System.setProperty("reader.stub.server", "http://127.0.0.1:$port")

        val reply = awaitReply<Banner> { repository.getBanners(JsonHelper.getBanner(), it) }
        val banner = reply.body!!
        assertEquals(200, banner.code)
        assertEquals(listOf("Lançamentos", "Mais lidos", "Promoção da semana"), banner.results!!.map { it.title })
        assertEquals("/banners/1.png", banner.results!![0].banner!!.path)

        StubServer.stop()
        val down = awaitReply<Banner> { repository.getBanners(JsonHelper.getBanner(), it) }
        assertNull(down.body)
        assertEquals("", down.failure)
    }
}

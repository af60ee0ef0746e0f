package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.helper.JsonHelper
import br.com.ralrilia.reader.model.Result
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Account delete as AccountViewModel.delete asks for it, with the id the sign-up's verify gives. */
@RunWith(RobolectricTestRunner::class)
class AccountDataTest {

    private val repository = AccountRepository(AccountDataSource())

    @Before
    fun startServer() {
        val port = StubServer.start(0)
        System.setProperty("reader.stub.server", "http://127.0.0.1:$port")
    }

    @After
    fun stopServer() {
        StubServer.stop()
        System.clearProperty("reader.stub.server")
    }

    private fun signedUpId(): String = runBlocking {
        val login = LoginRepository(LoginDataSource())
        login.signup(JsonHelper.getSignUp("Ana", "Lima", "ana.lima@escola.com.br", "segredo1"))
        (login.makeCPBVerificationRequest() as Result.Success).data.results.id
    }

    @Test
    fun accountIsDeletedOnceThenRefused() = runBlocking {
        val id = signedUpId()
        val deleted = repository.deleteRequest(id) as Result.Success
        assertEquals(200, deleted.data.code)

        val again = repository.deleteRequest(id) as Result.Success
        assertEquals(404, again.data.code)
    }

    @Test
    fun noServerGivesAnError() = runBlocking {
        StubServer.stop()
        assertTrue(repository.deleteRequest("1001") is Result.Error)
    }
}

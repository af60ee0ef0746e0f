package br.com.ralrilia.reader.data

import android.os.Looper
import br.com.ralrilia.reader.service.callback.APIListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** What an APIListener was told: the body and status on success, the message on failure. */
class Reply<T>(val body: T?, val status: Int = 0, val failure: String? = null)

/**
 * Waits for [start] to hand back its result, running the main looper meanwhile: Task listeners
 * (and the callbacks posted there) run on the main thread, which is the test's own.
 */
fun <T> awaitMain(start: (done: (T) -> Unit) -> Unit): T {
    val latch = CountDownLatch(1)
    val value = AtomicReference<T>()
    start { value.set(it); latch.countDown() }
    val end = System.currentTimeMillis() + 10_000
    while (!latch.await(10, TimeUnit.MILLISECONDS)) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < end) { "sem resposta em 10 s" }
    }
    return value.get()
}

fun <T> awaitSuspend(block: suspend () -> T): T =
    awaitMain { done -> CoroutineScope(Dispatchers.IO).launch { done(block()) } }

fun <T> awaitReply(call: (APIListener<T>) -> Unit): Reply<T> = awaitMain { done ->
    call(object : APIListener<T> {
        override fun onSuccess(result: T, statusCode: Int) = done(Reply(result, statusCode))
        override fun onFailure(message: String) = done(Reply(null, failure = message))
    })
}

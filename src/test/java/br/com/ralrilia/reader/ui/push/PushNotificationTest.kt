/*
 * Delivers Firebase messaging intents straight to the app's FirebaseMessagingService under
 * Robolectric and inspects what the notification manager posted. deliver puts each pair into the
 * intent as a string extra, then creates the service and starts it once. A message with a
 * notification click action yields one notification on its channel that opens MainActivity; one
 * with only data extras posts none.
 */
package br.com.ralrilia.reader.ui.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import br.com.ralrilia.reader.service.FirebaseMessagingService
import br.com.ralrilia.reader.ui.appContext
import br.com.ralrilia.reader.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    /**
     * A getter, so every use reads the current shadow of the notification manager.
     */
    private val notifications get() = shadowOf(appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun deliver(vararg extras: Pair<String, String>) {
        val message = Intent("com.google.firebase.MESSAGING_EVENT").apply { extras.forEach { putExtra(it.first, it.second) } }
        // The service is created and started once, with flags 0 and start id 1.
        Robolectric.buildService(FirebaseMessagingService::class.java, message).create().startCommand(0, 1)
    }

    @Test fun aNotificationMessageIsPostedAndOpensTheApp() {
        deliver("title" to "Novo livro", "message" to "Coração Grato chegou à loja", "notification.click_action" to "ABRIR")
        val posted = notifications.allNotifications.single()
        assertEquals("Novo livro", shadowOf(posted).contentTitle)
        assertEquals("Coração Grato chegou à loja", shadowOf(posted).contentText)
        assertEquals("cpb_books_notificacoes", posted.channelId)
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
    }

    @Test fun aDataOnlyMessagePostsNothing() {
        deliver("title" to "Novo livro", "message" to "Sem aviso")
        assertTrue(notifications.allNotifications.isEmpty())
    }
}

/*
 * Receives Firebase Cloud Messaging pushes and turns them into a local notification that opens
 * MainActivity when tapped. onMessageReceived continues only for messages with a notification
 * payload, then showNotification builds the notification from the data payload's title and message
 * keys, not from the notification payload's own text. On Android 8 and later a channel is
 * registered before posting. onNewToken only writes log lines.
 */
package br.com.ralrilia.reader.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.ui.main.MainActivity

import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.tag("Screen").e("onMessageReceived")
        val body: String? = remoteMessage.notification?.clickAction
        val campanha: String = remoteMessage.data["campanha"] ?: ""

        // Data-only messages, which have no notification block, never reach showNotification and
        // so show nothing.
        if (remoteMessage.notification != null) {
            showNotification(remoteMessage, body)
        }
    }

    private fun showNotification(remoteMessage: RemoteMessage?, url: String?) {
        if (remoteMessage != null) {
            // A null or empty data map skips building the notification entirely; a missing title
            // or message key leaves that text null.
            if (!(remoteMessage.data == null || remoteMessage.data.isEmpty())) {
                var title = remoteMessage.data["title"]
                var message = remoteMessage.data["message"]
                var productId = remoteMessage.data["productId"]
                var categoryId = remoteMessage.data["categoryId"]
                var subcategoryId = remoteMessage.data["subcategoryId"]
                Timber.tag("Screen").e(remoteMessage.toString())

                val intent=Intent(applicationContext,MainActivity::class.java);
                // FLAG_IMMUTABLE is required for targets on Android 12 and later, and
                // FLAG_ONE_SHOT lets the intent fire only once.
                val pendingIntent=PendingIntent.getActivity(applicationContext,0,intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE);
                val channelId=getString(R.string.default_notification_channel_id)
                val defaultSoundUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The second setSound call overrides the first. The vibration pattern waits 300
                // ms, then alternates 300 ms on and 300 ms off. On Android 8 and later, sound and
                // vibration come from the channel instead of these builder settings.
                val notif= NotificationCompat.Builder(applicationContext,channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.cpb_books2x)
                    .setColor(ContextCompat.getColor(this,R.color.colorPrimary))
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setVibrate(longArrayOf(300,300,300,300,300))
                    .setContentIntent(pendingIntent)
                    .build();
                // The channel is registered only on Android 8 and later; re-creating an existing
                // channel id leaves its settings unchanged.
                var notifManager= getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    val channel=NotificationChannel(channelId,"Channel human readable title",NotificationManager.IMPORTANCE_DEFAULT)
                    notifManager.createNotificationChannel(channel)
                }


                // The fixed id 0 makes each new notification replace the previous one rather than
                // stack.
                notifManager.notify(0,notif)
            }
        }
        Timber.tag("Screen").e("remoteMessage empty")
    }

    override fun onNewToken(token: String) {
        // The token value itself is neither logged nor stored here.
        Timber.tag("mToken").d("Refreshed token: ")
        Timber.tag("Screen").e("Refreshed token: ")
    }
}

// Stand-in for Firebase Cloud Messaging's RemoteMessage: string extras are its data; extras named "notification.*"
// (such as "notification.click_action") make its notification.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(extras: Bundle) {

    val data: Map<String, String> = extras.keySet()
        .filter { !it.startsWith(NOTIFICATION) && extras.getString(it) != null }
        .associateWith { extras.getString(it)!! }

    val notification: Notification? =
        if (extras.keySet().any { it.startsWith(NOTIFICATION) }) Notification(extras.getString(NOTIFICATION + "click_action")) else null

    class Notification internal constructor(val clickAction: String?)

    private companion object {
        const val NOTIFICATION = "notification."
    }
}

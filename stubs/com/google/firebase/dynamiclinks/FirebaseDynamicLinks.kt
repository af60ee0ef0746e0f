// Stand-in for Firebase Dynamic Links: builds long links, shortens them in memory and reads the deep link an intent opened.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    private val shortLinks = HashMap<String, Uri>()
    private var pending: Uri? = null

    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder(this)

    /** Play services' part: a link a person tapped waits until the app reads it once. */
    fun open(link: Uri) {
        pending = link
    }

    /**
     * The intent's data, or else the link that waits, as a short link made here or a long link, gives the
     * deep link in its "link" parameter.
     */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val opened = intent.data ?: pending.also { pending = null } ?: return Tasks.forResult(null)
        val longLink = synchronized(shortLinks) { shortLinks[opened.toString()] } ?: opened
        val deepLink = if (longLink.isHierarchical) longLink.getQueryParameter("link") else null
        return Tasks.forResult(deepLink?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }

    internal fun shorten(longLink: Uri): Uri {
        // The code is the long link's hash in base 36, so equal long links always get the same
        // short link, while the Dynamic Links service assigns suffixes itself.
        val code = Integer.toString(longLink.toString().hashCode() and Int.MAX_VALUE, 36)
        val shortLink = longLink.buildUpon().clearQuery().fragment(null).appendPath(code).build()
        synchronized(shortLinks) { shortLinks[shortLink.toString()] = longLink }
        return shortLink
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}

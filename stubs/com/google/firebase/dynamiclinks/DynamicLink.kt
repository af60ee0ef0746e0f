// Stand-in for Firebase Dynamic Links' DynamicLink: the long link "<domain prefix>/?link=<deep link>" and its builder.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DynamicLink internal constructor(val uri: Uri) {

    class Builder internal constructor(private val dynamicLinks: FirebaseDynamicLinks) {
        private var deepLink: Uri? = null
        private var domainUriPrefix: String? = null
        private var iosParameters: IosParameters? = null

        /** A long link given whole; otherwise the link is built from the deep link and the domain prefix. */
        var longLink: Uri? = null

        fun setLink(link: Uri) = apply { deepLink = link }

        fun setDomainUriPrefix(prefix: String) = apply { domainUriPrefix = prefix }

        /**
         * The parameters are dropped here, so no apn parameter joins the link, unlike Firebase's
         * builder, which adds the Android package name.
         */
        fun setAndroidParameters(parameters: AndroidParameters) = this

        fun setIosParameters(parameters: IosParameters) = apply { iosParameters = parameters }

        fun buildDynamicLink(): DynamicLink {
            longLink?.let { return DynamicLink(it) }
            val link = requireNotNull(deepLink) { "Link não definido" }
            val prefix = requireNotNull(domainUriPrefix) { "Prefixo de domínio não definido" }
            val builder = Uri.parse(prefix).buildUpon().path("/").appendQueryParameter("link", link.toString())
            iosParameters?.let { builder.appendQueryParameter("ibi", it.bundleId) }
            return DynamicLink(builder.build())
        }

        fun buildShortDynamicLink(): Task<ShortDynamicLink> = try {
            // Shortened in memory at once, with no request to the Dynamic Links service.
            Tasks.forResult(ShortDynamicLink(dynamicLinks.shorten(buildDynamicLink().uri)))
        } catch (e: IllegalArgumentException) {
            Tasks.forException(e)
        }
    }

    class AndroidParameters private constructor() {
        class Builder {
            fun build() = AndroidParameters()
        }
    }

    class IosParameters private constructor(internal val bundleId: String) {
        class Builder(private val bundleId: String) {
            fun build() = IosParameters(bundleId)
        }
    }
}

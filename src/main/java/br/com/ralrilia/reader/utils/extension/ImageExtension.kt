/*
 * Image helpers: one sets an ImageView drawable from a resource id through ContextCompat, and the
 * other rewrites a URL string so that its spaces are percent-encoded.
 */
package br.com.ralrilia.reader.utils.extension

import android.util.Log
import android.widget.ImageView
import androidx.core.content.ContextCompat
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

fun ImageView.setImageDrawableWithResource(drawableRes: Int) {
    setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
}

fun URL.processImageUrl(): String {
    return try {
        val urlStr = this.toString()
        // Decoding first turns escapes and '+' into plain characters, and then only spaces are
        // re-encoded, so a path ending in "a%20b+c.png" comes back ending in "a%20b%20c.png".
        val decodedUrl = URLDecoder.decode(urlStr, StandardCharsets.UTF_8.toString())
        val parts = decodedUrl.split("/")
        val processedUrl = parts.joinToString("/") { part ->
            if (part.contains(" ")) {
                part.replace(" ", "%20")
            } else {
                part
            }
        }
        processedUrl
    } catch (e: Exception) {
        // A malformed escape makes URLDecoder throw, and the original string is returned
        // unchanged.
        Log.e("BannerImage", "Error processing URL: ${e.message}")
        this.toString()
    }
}

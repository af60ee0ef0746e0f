/*
 * Sends Firebase Analytics events for screen views, searches, support selections, item views and
 * purchases. instance() must run before any send method, since it assigns the shared lateinit
 * analytics field; sending first throws UninitializedPropertyAccessException. Each method fills a
 * Bundle with standard Firebase parameters and logs exactly one event.
 */
package br.com.ralrilia.reader.utils

import android.os.Bundle
import br.com.ralrilia.reader.model.Book2
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object FUtils {
    private lateinit var analytics: FirebaseAnalytics

    fun instance(): FUtils {
        analytics = Firebase.analytics
        return this
    }

    fun setScreenName(name: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    fun sendEventSearch(category: String, search: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, search)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
    }

    fun sendEventSupport(category: String, action: String) {
        val bundle = Bundle()
        // The action goes under CONTENT_TYPE and the category under ITEM_CATEGORY of a SELECT_ITEM
        // event.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
    }

    fun sendEventViewItem(product: Book2) {
        // Turns originalValue into a price whatever its runtime type: a Long 10 becomes 10.0, a
        // String "12.5" becomes 12.5, and an unparsable string or any other type becomes 0.0.
        val values = when (val originalValue = product.originalValue) {
            is Long   -> originalValue.toDouble()
            is Double -> originalValue
            is String -> originalValue.toDoubleOrNull() ?: 0.0
            else      -> 0.0
        }

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.id.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.title)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "")
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, values)

        // The same price is sent twice, inside the single item bundle and as the event's VALUE,
        // with currency BRL.
        val parameters = ParametersBuilder()
        parameters.param(FirebaseAnalytics.Param.CURRENCY, "BRL")
        parameters.param(FirebaseAnalytics.Param.VALUE, values)
        parameters.param(FirebaseAnalytics.Param.ITEMS, arrayOf(bundle))

        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, parameters.bundle)
    }

    fun sendPurchase(purchase: Purchase?, book: Book2) {
        val parameters = ParametersBuilder()
        parameters.param(FirebaseAnalytics.Param.AFFILIATION, "CPB Books Android")
        parameters.param(FirebaseAnalytics.Param.CURRENCY, "USD")
        // With a null purchase the safe call yields null, and toString() turns it into the text
        // "null", so the transaction and item IDs become that text rather than being left out.
        parameters.param(FirebaseAnalytics.Param.TRANSACTION_ID, purchase?.orderId.toString())
        // The price is sent here as text, unlike the numeric price in sendEventViewItem.
        parameters.param(FirebaseAnalytics.Param.PRICE, book.originalValue.toString())
        parameters.param(FirebaseAnalytics.Param.QUANTITY, 1L)
        parameters.param(FirebaseAnalytics.Param.ITEM_NAME, book.title)
        parameters.param(FirebaseAnalytics.Param.ITEM_ID, purchase?.skus.toString())
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, parameters.bundle)
    }
}

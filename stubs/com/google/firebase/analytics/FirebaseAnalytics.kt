// Stand-in for Firebase Analytics: each event is written with its parameters to the log.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    fun logEvent(name: String, params: Bundle?) {
        // Event names are not checked here, while Analytics drops events whose names break its
        // naming rules.
        Log.i("FirebaseAnalytics", "$name ${params ?: ""}")
    }

    object Event {
        const val PURCHASE = "purchase"
        const val SCREEN_VIEW = "screen_view"
        const val SEARCH = "search"
        const val SELECT_ITEM = "select_item"
        const val VIEW_ITEM = "view_item"
    }

    object Param {
        const val AFFILIATION = "affiliation"
        const val CONTENT_TYPE = "content_type"
        const val CURRENCY = "currency"
        const val ITEMS = "items"
        const val ITEM_CATEGORY = "item_category"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val PRICE = "price"
        const val QUANTITY = "quantity"
        const val SCREEN_NAME = "screen_name"
        const val SEARCH_TERM = "search_term"
        const val TRANSACTION_ID = "transaction_id"
        const val VALUE = "value"
    }
}

/*
 * Wraps a Firestore favorite document, copying its "isFavorite" flag into a private field.
 */
package br.com.ralrilia.reader.model

import com.google.firebase.firestore.QueryDocumentSnapshot

class Favorite(var  query: QueryDocumentSnapshot?, var documentReference: String) {

    private var isFavorite: Boolean = false

    /**
     * A null query leaves isFavorite false.
     */
    init {
        query?.let { populateWithAsList(it.data) }
    }

    private fun populateWithAsList(_favorite: Map<String, Any?>) {
        isFavorite = _favorite["isFavorite"] as Boolean
    }
}

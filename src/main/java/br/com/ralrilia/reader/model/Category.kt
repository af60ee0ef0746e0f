/*
 * Builds a serializable category from a Firestore query snapshot, copying its "ativo" and
 * "descricao" values into the properties.
 */
package br.com.ralrilia.reader.model

import com.google.firebase.firestore.QueryDocumentSnapshot
import java.io.Serializable
import timber.log.Timber

data class Category (
    var ativo: Boolean = false,
    var descricao: String? = null,
    var query: QueryDocumentSnapshot? = null
) : Serializable {

    /**
     * Snapshot values overwrite constructor arguments; a non-empty snapshot without "ativo" is
     * only logged.
     */
    init {
        val snapshot = query
        if (snapshot != null) {
            if (snapshot.data.isNotEmpty()) {
                if (snapshot.data["ativo"] != null) {
                    if (snapshot.data["ativo"] != null) {
                        populateWithAsList(snapshot.data)
                    }
                } else {
                    Timber.e(snapshot.data.toString())
                }
            }
        }
    }

    private fun populateWithAsList(category: Map<String, Any?>) {
        // Only text equal to "true", ignoring case, gives true; "1" gives false.
        ativo = category["ativo"].toString().toBoolean()
        descricao = category["descricao"]?.toString()
    }
}

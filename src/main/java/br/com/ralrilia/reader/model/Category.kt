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
     * Stored ativo and descricao are replaced only when the snapshot holds a non-null "ativo";
     * otherwise a non-empty map is logged.
     */
    init {
        val hcmCategories = query
        if (hcmCategories != null) {
            if (hcmCategories.data.isNotEmpty()) {
                if (hcmCategories.data["ativo"] != null) {
                    if (hcmCategories.data["ativo"] != null) {
                        populateWithAsList(hcmCategories.data)
                    }
                } else {
                    Timber.e(hcmCategories.data.toString())
                }
            }
        }
    }

    private fun populateWithAsList(category: Map<String, Any?>) {
        // Only the text "true", in any case, yields true; anything else yields false.
        ativo = category["ativo"].toString().toBoolean()
        descricao = category["descricao"]?.toString()
    }
}

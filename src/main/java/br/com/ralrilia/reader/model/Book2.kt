/*
 * Holds book fields in a `Serializable` data class whose `originalValue`, `active` and
 * `categoryId` accept values of any type.
 */
package br.com.ralrilia.reader.model

import com.google.firebase.firestore.QueryDocumentSnapshot
import java.io.Serializable

data class Book2(
    var id: String = "",
    var title: String = "",
    var description: String = "",
    var originalValue: Any = 0.0,
    var coverImage: String = "",
    var favorities: HashMap<String, Boolean>? = null,
    var purchase: HashMap<String, Boolean>? = null,
    var active: Any = false,
    var key: String = "",
    var categoryId: Any = 0,
    var author: String? = null,
    var autor: String = "") : Serializable {
        /**
         * Properties declared in the body are left out of the generated `equals`, `hashCode`,
         * `toString` and `copy`, so two books differing only in these compare equal.
         */
        var uid: String = ""
        var discountValue: String = ""
        var documentID: String = ""
        var category: String = ""
        var isDownload: Boolean = true
        var favorite: Boolean = false
        var progress: Progress2? = null
        var progressReader: Double = 0.0
        var query: QueryDocumentSnapshot? = null
}

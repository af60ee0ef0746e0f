/*
 * Models a book for the reader and can fill itself from a Firestore query document. When a `query`
 * is passed, `init` copies the document ID and calls `populateWithAsList` only if the data has a
 * non-null "active" entry; otherwise it logs the raw data. `populateWithAsList` copies the
 * document fields. For a signed-in user it also reads that user's favorite and purchase flags from
 * maps keyed by user ID. `getValue` then picks the discount text or the original value for
 * display.
 */
package br.com.ralrilia.reader.model

import br.com.ralrilia.reader.manager.user.UserManager
import com.google.firebase.firestore.QueryDocumentSnapshot
import java.io.Serializable
import timber.log.Timber

class Book (
    var documentID: String = "",
    var id: String = "",
    var title: String = "",
    var aboutDescription: String = "",
    var originalValue: Any = 0.0,
    var discountValue: String = "",
    var favorite: Boolean = false,
    var purchased: Boolean = false,
    var coverImage: String = "",
    var uid: String = "",
    var query: QueryDocumentSnapshot? = null,
    var mapFavorite: HashMap<String, Boolean>? = null,
    var mapPurchase: HashMap<String, Boolean>? = null,
    var active: Boolean = false,
    var categoryId: Int = 0

) : Serializable {

    /**
     * Runs after the constructor defaults are set, so a `Book` built without a query keeps all its
     * defaults.
     */
    init {

        if (query != null) {

            this.documentID = query!!.id

            val data = query!!.data
            if (data.isNotEmpty()) {
                if (data["active"] != null) {

                    if (data["active"] != null) {
                        populateWithAsList(data)
                    }

                } else {
                    Timber.e(query!!.data.toString())
                }
            }
        }
    }

    /**
     * Any non-empty discount text counts as a promotion; e.g. "" gives false.
     */
    fun isInPromotion(): Boolean {
        return this.discountValue.isNotEmpty()
    }

    /**
     * When not on promotion, `originalValue` is turned into text, so 12.5 becomes "12.5".
     */
    fun getValue(): String {
        return when (isInPromotion()) {
            true -> discountValue!!
            else -> originalValue!!.toString()
        }
    }

    /**
     * Each string field is cast directly, so a missing or non-string entry throws. The favorite
     * and purchase maps come from `query`'s data rather than `_book`, so `query` must be set
     * whenever a user is signed in.
     */
    fun populateWithAsList(_book: Map<String, Any>) {

        id = _book["id"] as String
        title = _book["title"] as String
        coverImage = _book["coverImage"] as String
        aboutDescription = _book["description"] as String
        uid = _book["uid"] as String
        originalValue = _book["originalValue"]!!
        // Goes through text, so both Boolean `true` and the string "true" (in any case) give true,
        // and anything else gives false.
        active = _book["active"].toString().toBoolean()
        // "NaN", a missing field or other text becomes 0; e.g. "7" or "7.0" gives 7.
        categoryId = _book["categoryId"].toString().replace("NaN", "0").toDoubleOrNull()?.toInt() ?: 0

        if (UserManager.isSignedIn()) {
            val uid = UserManager.getUID()
            // Both maps are keyed by user ID; the flags stay false when the current user has no
            // entry.
            if (query!!.data["favorities"] != null) {
                mapFavorite = query!!.data.getValue("favorities") as HashMap<String, Boolean>
                if (mapFavorite!!.containsKey(uid)) {
                    favorite = mapFavorite!![uid]!!
                }
            }
            if (query!!.data["purchase"] != null) {
                mapPurchase = query!!.data.getValue("purchase") as HashMap<String, Boolean>
                if (mapPurchase!!.containsKey(uid)) {
                    purchased = mapPurchase!![uid]!!
                }
            }
        }
    }
}

/*
 * Forwards book queries, purchase updates and category reads to LibraryDataSource, with arguments
 * and results passed through unchanged.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import com.google.firebase.firestore.Query

class LibraryRepository(
    private val dataSource: LibraryDataSource
) {
    suspend fun getUserData(mBooksQuery: Query) = dataSource.get(mBooksQuery)

    /**
     * Merges the purchase map into the book's document, found by its documentID.
     */
    suspend fun updatePurchases(tempBook: Book2, purchase: HashMap<String, Any>) =
        dataSource.updatePurchaseStatus(tempBook, purchase)

    suspend fun getCategory() = dataSource.getCategory()

}

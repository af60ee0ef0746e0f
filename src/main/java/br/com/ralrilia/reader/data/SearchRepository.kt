/*
 * Hands every search, book-loading and category request straight to the held SearchDataSource,
 * which does its own work on Dispatchers.IO, so this class adds no filtering or threading.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import com.google.firebase.firestore.Query

class SearchRepository(private val dataSource: SearchDataSource) {

    /**
     * The result keeps the order of the given books, skips any whose active is false, and holds
     * each document ID at most once.
     */
    suspend fun getData(books: List<Book2>, searchQuery: String): List<Book2> {
        return dataSource.get(books, searchQuery)
    }

    suspend fun getAll(mBooksQuery: Query): List<Book2> {
        return dataSource.getAll(mBooksQuery)
    }

    suspend fun getCategory(): List<Category2> {
        return dataSource.getCategory()
    }
}

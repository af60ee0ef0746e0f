/*
 * Pass-through over CategoryDataSource with no caching or error handling, so exceptions from the
 * Firestore calls reach the caller unchanged.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import com.google.firebase.firestore.Query

class CategoryRepository(private val dataSource: CategoryDataSource) {

    suspend fun getCategory(): List<Category2> {
        return dataSource.getCategory()
    }

    suspend fun getBooks(mBooksQuery: Query): List<Book2> {
        return dataSource.getBooks(mBooksQuery)
    }
}

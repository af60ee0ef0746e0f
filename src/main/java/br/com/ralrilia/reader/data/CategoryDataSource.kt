/*
 * Loads Firestore documents into model objects on the IO dispatcher. getCategory reads the whole
 * "category" collection and keeps only active entries, while getBooks runs a query supplied by the
 * caller. Each mapped object gets its Firestore document id copied in.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class CategoryDataSource {

    suspend fun getCategory(): List<Category2> = withContext(Dispatchers.IO) {
        val snapshot = FirebaseFirestore.getInstance()
            .collection("category")
            .get()
            .await()
        val listToReturn = mutableListOf<Category2>()
        for (doc in snapshot.documents) {
            val cat = doc.toObject(Category2::class.java)
            cat?.documentId = doc.id
            // Documents that fail to map are dropped, as are those whose ativo is false or null.
            if (cat?.ativo == true) {
                listToReturn.add(cat)
            }
        }
        listToReturn
    }

    suspend fun getBooks(mBooksQuery: Query): List<Book2> = withContext(Dispatchers.IO) {
        val snapshot = mBooksQuery.get().await()
        val listToReturn = mutableListOf<Book2>()
        for (doc in snapshot.documents) {
            val book = doc.toObject(Book2::class.java)
            book?.documentID = doc.id
            // Books that map to null are skipped, and no other filtering applies.
            book?.let {
                listToReturn.add(it)
            }
        }
        listToReturn
    }
}

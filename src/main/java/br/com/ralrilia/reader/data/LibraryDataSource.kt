/*
 * Reads books and categories from Firestore and merges purchase updates into book documents, with
 * each call switched to the IO dispatcher. Both readers turn each snapshot into a model object and
 * copy the document id onto it, so later writes can find the same document by that id.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber

class LibraryDataSource {

    suspend fun get(mBooksQuery: Query) = withContext(Dispatchers.IO) {
        mBooksQuery.get().await().documents.mapNotNull { bookDocument ->
            bookDocument.toObject(Book2::class.java)?.apply {
                // The id is copied onto each Book2 because updatePurchaseStatus finds the document
                // through it; mapNotNull drops any snapshot whose conversion gives null.
                documentID = bookDocument.id
            }
        }
    }

    suspend fun updatePurchaseStatus(book: Book2, updates: HashMap<String, Any>) {
        try {
            withContext(Dispatchers.IO) {
                // The write is not awaited, so the method returns once the merge is issued; a
                // failed write is only logged by the listener.
                FirebaseFirestore.getInstance().collection("books")
                    .document(book.documentID)
                    .set(updates, SetOptions.merge())
                    .addOnFailureListener {
                        Timber.e("Falha ao atualizar status de compra do livro.")
                    }
            }
        } catch (e: Exception) {
            Timber.e("Erro ao atualizar status de compra do livro: ${e.message}")
        }
    }

    suspend fun getCategory() = withContext(Dispatchers.IO) {
        FirebaseFirestore.getInstance().collection("category")
            .get().await()
            .documents.mapNotNull { bookDocument ->
                bookDocument.toObject(Category2::class.java)?.apply {
                    documentId = bookDocument.id
                }
            }

    }
}

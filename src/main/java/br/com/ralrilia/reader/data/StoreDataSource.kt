/*
 * Loads store data on the IO dispatcher: books from a Firestore query supplied by the caller,
 * active categories from the "category" collection, saved reading progress from Prefs, and a
 * pending dynamic link from an intent. The Firestore and dynamic-link methods suspend on Play
 * Services tasks through await, so callers must run them inside a coroutine. Book and category
 * mapping drop documents that cannot be converted and copy each Firestore document id onto the
 * mapped object.
 */
package br.com.ralrilia.reader.data

import android.content.Context
import android.content.Intent

import br.com.ralrilia.reader.bakerdroid.util.Prefs
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.model.Result

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class StoreDataSource(val context: Context) {

    /**
     * The query's filters and ordering come from the caller; documents that toObject cannot map
     * return null and are skipped by mapNotNull.
     */
    suspend fun get(mBooksQuery: Query): List<Book2> = withContext(Dispatchers.IO) {
        val querySnapshot = mBooksQuery.get().await()
        querySnapshot.documents.mapNotNull { document ->
            document.toObject(Book2::class.java)?.apply {
                documentID = document.id
            }
        }
    }

    suspend fun getCategory(): List<Category2> = withContext(Dispatchers.IO) {
        val firestore = FirebaseFirestore.getInstance()
        val collectionRef = firestore.collection("category")

        val querySnapshot = collectionRef.get().await()
        val categories = querySnapshot.documents.mapNotNull { document ->
            document.toObject(Category2::class.java)?.apply {
                documentId = document.id
            }
        }.filter { category ->
            category.ativo
        }.toMutableList()

        // Lists with zero or one item are left unsorted; for example, ordem values 3 and 1 come
        // out as 1 then 3.
        if (categories.size > 1) categories.sortBy { it.ordem }

        categories
    }

    suspend fun getProgressBook2(): Result.Success<List<Progress2>> = withContext(Dispatchers.IO) {

        // The !! throws NullPointerException if no progress list comes back, so a Success is
        // returned only when a list exists.
        val progressList = Prefs(context).getProgressList("progressBook")!!

        Result.Success(progressList)
    }

    /**
     * A missing link and any thrown exception both become Result.Error, so a Success here never
     * holds null.
     */
    suspend fun getDynamicLink(intent: Intent): Result<PendingDynamicLinkData?> = withContext(Dispatchers.IO) {
        try {
            val pendingDynamicLinkData = FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent).await()

            if (pendingDynamicLinkData != null) {
                Result.Success(pendingDynamicLinkData)
            } else {
                Result.Error(Exception("Nenhum link dinâmico encontrado"))
            }
        } catch (e: Exception) {
            // Only the original message is kept in the new exception's text.
            Result.Error(Exception("Ocorreu um erro: ${e.message}"))
        }
    }

}

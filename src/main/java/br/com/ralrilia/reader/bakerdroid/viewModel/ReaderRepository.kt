/*
 * Reads and writes per-user page highlights in the Firestore "highlights" collection. Each call
 * runs on the IO dispatcher and wraps its outcome in a Result instead of throwing. Both methods
 * build the document key from docId, a pipe and the signed-in UID. When no user is signed in, they
 * return an error Result before touching Firestore. Highlights are stored as one field per page,
 * keyed by the page number as a string.
 */
package br.com.ralrilia.reader.bakerdroid.viewModel

import android.content.Context
import br.com.ralrilia.reader.bakerdroid.baker.BakerEpubView
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Result
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import timber.log.Timber

@Singleton
class ReaderRepository @Inject constructor(@ApplicationContext private val appContext: Context) {

    private val firestore = FirebaseFirestore.getInstance()

    fun getContext(): Context = appContext

    fun getFilesDir(): File = appContext.filesDir

    suspend fun retrieveHighlights(
        bakerEpubView: BakerEpubView,
        docId: String,
        page: Int
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val uid = UserManager.getUID()
                ?: return@withContext Result.Error(Exception("Usuário não autenticado"))
            // For example, docId "b1" and uid "u9" give the document id "b1|u9". saveHighlights
            // must build the same key so reads find what was written.
            val docRef = firestore.collection("highlights").document("$docId|$uid")
            val snapshot = docRef.get().await()
            if (snapshot.exists()) {
                // Page 3 reads field "3". A missing or non-string value becomes an empty string,
                // and so does a missing document.
                val data = snapshot.data?.get(page.toString()) as? String
                Result.Success(data ?: "")
            } else {
                Result.Success("")
            }
        } catch (e: Exception) {
            Timber.e(e, "Erro ao recuperar marcações")
            Result.Error(e)
        }
    }

    suspend fun saveHighlights(docId: String, highlights: Map<String, String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val uid = UserManager.getUID()
                ?: return@withContext Result.Error(Exception("Usuário não autenticado"))
            firestore.collection("highlights")
                .document("$docId|$uid")
                .set(highlights, SetOptions.merge())
                .await()
            Result.Success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "Erro ao salvar marcações")
            Result.Error(e)
        }
    }
}

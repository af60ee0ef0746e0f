/*
 * Writes book state into the Firestore "books" collection and reports each outcome as an APIResult
 * with a Portuguese message. Every write targets the document named by the book's documentID and
 * uses SetOptions.merge, so only the fields in the given map change and the rest of the document
 * stays as it is. Callback-based writes are turned into suspend calls with
 * suspendCancellableCoroutine, while updatePurchaseStatus uses await instead.
 * CentralCustomListener is notified only after a write succeeds.
 */
package br.com.ralrilia.reader.data

import br.com.ralrilia.reader.listener.APIResult
import br.com.ralrilia.reader.listener.CentralCustomListener
import br.com.ralrilia.reader.model.Book2
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.resume

class ProductDataSource() {

    /***
    Referente a Biblioteca/Estante
     ***/
    suspend fun setFavorites(book: Book2, favoritesMap: HashMap<String, Any>, state: Boolean): APIResult<String> {
        // Dispatchers.IO only covers starting the write, because the Task listeners below run on
        // the main thread by default.
        return withContext(Dispatchers.IO) {
            try {
                suspendCancellableCoroutine<APIResult<String>> { continuation ->
                    val firestore = FirebaseFirestore.getInstance()

                    firestore.collection("books")
                        .document(book.documentID)
                        .set(favoritesMap, SetOptions.merge())
                        .addOnSuccessListener {
                            // The local flag and the listener call happen only after the write
                            // succeeds, so a failed write leaves book.favorite unchanged.
                            try {
                                // Atualiza o estado no objeto Book
                                book.favorite = state
                                CentralCustomListener.onFavorites()
                                continuation.resume(APIResult.Success("Favoritos atualizado com sucesso."))
                            } catch (e: Exception) {
                                // Catching here makes sure the continuation is still resumed if a
                                // listener throws, so the caller does not hang.
                                continuation.resume(APIResult.Failure("Erro ao atualizar listeners: ${e.message}"))
                            }
                        }
                        .addOnFailureListener { e ->
                            Timber.tag("Firestore").e(e, "Erro ao atualizar favoritos")
                            continuation.resume(APIResult.Failure("Falha ao atualizar favoritos: ${e.message}"))
                        }
                }
            } catch (e: Exception) {
                // This catch handles exceptions thrown while setting up the write or while
                // suspended. Write failures come back as Failure from the listeners instead.
                Timber.e(e, "Erro ao atualizar Favoritos")
                APIResult.Failure("Erro inesperado: ${e.message}")
            }
        }
    }

    /**
     * A failed write makes await throw, so the code jumps to the catch below and skips both
     * listener calls.
     */
    suspend fun updatePurchaseStatus(book: Book2, updates: HashMap<String, Any>): APIResult<String> {
        return try {
            withContext(Dispatchers.IO) {
                val firestore = FirebaseFirestore.getInstance()
                // Atualiza o status de compra do livro no Firestore
                firestore.collection("books")
                    .document(book.documentID)
                    .set(updates, SetOptions.merge())
                    .await()

                // The library is notified before the purchase callback that receives the book, and
                // neither runs unless the write succeeded.
                CentralCustomListener.onLibrary() //Atualiza a UI da Biblioteca:

                CentralCustomListener.onFavoritesPurchase(book) // Passa o livro como argumento
                APIResult.Success("Status de compra do livro atualizado com sucesso.")
            }
        } catch (e: Exception) {
            // Registro do erro em caso de falha
            Timber.e("Erro ao atualizar status de compra do livro: ${e.message}")
            APIResult.Failure("Falha ao atualizar status de compra do livro: ${e.message}")
        }
    }

    /**
     * Works like updatePurchaseStatus but with callbacks, and it also turns a canceled Task into a
     * Failure.
     */
    suspend fun updatePurchaseStatus2(book: Book2, updates: HashMap<String, Any>): APIResult<String> {
        return withContext(Dispatchers.IO) {
            try {
                suspendCancellableCoroutine<APIResult<String>> { continuation ->
                    val firestore = FirebaseFirestore.getInstance()

                    firestore.collection("books")
                        .document(book.documentID)
                        .set(updates, SetOptions.merge())
                        .addOnSuccessListener {
                            try {
                                CentralCustomListener.onLibrary()
                                CentralCustomListener.onFavoritesPurchase(book)
                                continuation.resume(APIResult.Success("Status do livro atualizado com sucesso."))
                            } catch (e: Exception) {
                                continuation.resume(APIResult.Failure("Erro ao atualizar listeners: ${e.message}"))
                            }
                        }
                        .addOnFailureListener { e ->
                            continuation.resume(APIResult.Failure("Falha ao atualizar status do livro: ${e.message}"))
                        }
                        .addOnCanceledListener {
                            // With success, failure and cancel all handled, every way the Task can
                            // finish resumes the continuation exactly once.
                            continuation.resume(APIResult.Failure("Operação cancelada"))
                        }

                    continuation.invokeOnCancellation {
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Erro ao atualizar status de compra do livro")
                APIResult.Failure("Erro inesperado: ${e.message}")
            }
        }
    }

    // Suspend function to grant entitlement by updating Firestore
    suspend fun grantEntitlement(book: Book2) {
        // The Task is not awaited, so this returns once the write is started, and its result is
        // never reported. If book.purchase is null, the !! throws NullPointerException.
        withContext(Dispatchers.IO) {
            FirebaseFirestore.getInstance()
                .collection("books")
                .document(book.documentID)
                .set(book.purchase!!, SetOptions.merge())
        }
    }
}

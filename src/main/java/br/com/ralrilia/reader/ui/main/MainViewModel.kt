/*
 * Loads Firestore query results into the shared companion lists of MainActivity. retrieveData
 * rebuilds bookList from a books query and, for a signed-in user, records free active books as
 * purchased both locally and in Firestore. retrieveDataCategory rebuilds categoriesList with
 * active categories only. Both start the query from a coroutine on Dispatchers.IO, but the results
 * arrive through Task listeners, which by default run on the main thread.
 */
package br.com.ralrilia.reader.ui.main

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.ralrilia.reader.manager.user.UserManager
import br.com.ralrilia.reader.model.Book
import br.com.ralrilia.reader.model.Category
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class MainViewModel(private val context: Context) : ViewModel() {
    fun retrieveData(refreshManual: Boolean = false, mBooksQuery: Query) {
        viewModelScope.launch(Dispatchers.IO) {
            // get() returns a Task right away, so the coroutine ends as soon as the listeners are
            // attached.
            val task = mBooksQuery.get() // Instantly retrieve data
            task.addOnSuccessListener { queryDocumentSnapshots: QuerySnapshot ->
                MainActivity.bookList.clear() // Limpar a lista de livros existente

                // The list was cleared first, so a repeated call replaces the contents instead of
                // appending. A failed query leaves the previous contents untouched.
                for (document in queryDocumentSnapshots) {
                    val book = Book(query = document)
                    // Adicione a lógica para atualizar o objeto localmente
                    if (book.originalValue == 0L && !book.purchased) {

                        // A book qualifies only if it is free (originalValue 0), not yet
                        // purchased, active, and the user is signed in; every other book is added
                        // unchanged.
                        if (UserManager.isSignedIn() && book.active) {
                            // Atualiza o campo no Firestore
                            val uid = UserManager.getUID() ?: return@addOnSuccessListener
                            val data: MutableMap<String, Any?> = java.util.HashMap()
                            val purchaseMap: MutableMap<String, Boolean?> = java.util.HashMap()

                            // The local flag is set before the write is confirmed. A failed write
                            // is only logged, and the flag stays true in bookList.
                            book.purchased = true
                            purchaseMap[uid] = true
                            data["purchase"] = purchaseMap
                            // With merge, the nested map is merged rather than replaced. For
                            // example, purchase {a: true} plus a write of {purchase: {b: true}}
                            // gives {a: true, b: true}.
                            FirebaseFirestore.getInstance().collection("books")
                                .document(book.documentID)
                                .set(data, SetOptions.merge())
                                .addOnFailureListener {
                                    // Falha ao recuperar os livros do Firebase
                                    Timber.e("Falha ao recuperar livros do Firebase.")
                                }
                        }
                    }
                    // Every book is added, including inactive ones and those left unchanged above.
                    MainActivity.bookList.add(book) // Adiciona o livro atualizado à lista
                }
                UserManager.doRestorePurchases


            }.addOnFailureListener {
                // Falha ao recuperar os livros do Firebase
                Timber.e("Falha ao recuperar livros do Firebase.")
            }
        }

    }

    fun retrieveDataCategory(mBooksQuery: Query) {
        viewModelScope.launch(Dispatchers.IO) {
            val task = mBooksQuery.get() // Instantly retrieve data
            task.addOnSuccessListener { queryDocumentSnapshots: QuerySnapshot ->
                MainActivity.categoriesList.clear()
                for (document in queryDocumentSnapshots) {
                    val category = Category(query = document)
                    // Categories whose ativo flag is false are dropped from the list.
                    if (category.ativo) {
                        MainActivity.categoriesList.add(category)
                    }
                }
            }.addOnFailureListener {
                // Falha na comunicação com o Firebase
                Timber.e("Falha na comunicação com o Firebase.")
            }
        }

    }

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The check passes when modelClass is MainViewModel or a supertype such as ViewModel;
            // any other ViewModel subclass throws.
            if (!modelClass.isAssignableFrom(MainViewModel::class.java)) {
                throw IllegalArgumentException("Unable to construct viewmodel")
            }
            @Suppress("UNCHECKED_CAST")
            return MainViewModel(context) as T
        }
    }
}

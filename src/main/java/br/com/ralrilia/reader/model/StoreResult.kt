/*
 * Bundles a success or error message with optional categories, book lists and a raw Firestore
 * query snapshot.
 */
package br.com.ralrilia.reader.model

import com.google.firebase.firestore.QuerySnapshot

/**
 * Every field defaults to null; completion takes a Book2 list and a Book list.
 */
data class StoreResult( val success: String? = null,
                   val error: String? = null,
                   val category : List<Category>? = null,
                   val bookAll : List<Book2>? = null,
                   val query2: QuerySnapshot? = null,
                   val booksLib : List<Book2>? = null,
                   val booksFav : List<Book2>? = null,
                   val category2: List<Category2>? = null,
                   val completion : ((List<Book2>, List<Book>) -> Unit)? = null)

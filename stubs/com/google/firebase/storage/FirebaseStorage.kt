// Stand-in for Firebase Storage: the stored objects are the class path resources named by their path (epub/<uid>.epub).
package com.google.firebase.storage

class FirebaseStorage private constructor() {

    val reference: StorageReference
        get() = StorageReference("")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

// Stand-in for Firebase Authentication: anonymous and custom-token sign-in, the current user kept in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in a new anonymous user, or again the anonymous user already signed in. */
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser?.takeIf { it.anonymous } ?: FirebaseUser(UUID.randomUUID().toString().replace("-", ""), true)
        return signIn(user)
    }

    /** The auth server mints tokens as "custom:<uid>"; the user signed in is that uid. Other tokens fail. */
    fun signInWithCustomToken(token: String): Task<AuthResult> {
        val uid = token.removePrefix(TOKEN_PREFIX)
        if (!token.startsWith(TOKEN_PREFIX) || uid.isBlank()) {
            // Fails with IllegalArgumentException here, while Firebase fails a malformed custom
            // token with FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(IllegalArgumentException("Token de autenticação inválido."))
        }
        return signIn(FirebaseUser(uid, false))
    }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    internal fun deleted(user: FirebaseUser) {
        if (currentUser === user) currentUser = null
    }

    companion object {
        private const val TOKEN_PREFIX = "custom:"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

// Stand-in for Firebase Authentication's sign-in result: the user signed in.
package com.google.firebase.auth

/**
 * Only the user here, while Firebase's AuthResult also gives additional user info and the
 * credential.
 */
class AuthResult internal constructor(val user: FirebaseUser?)

/*
 * Holds session tokens and uid, with auto-sign-in and anonymous flags defaulting to false.
 */
package br.com.ralrilia.reader.model

data class UserSession(
    val cpbToken: String,
    val jwtToken: String,
    var uid: String,
    var autoSignIn: Boolean = false,
    var anonymous: Boolean = false
)

/*
 * Carries a token and jwt, or a nonzero error code with a message.
 */
package br.com.ralrilia.reader.bakerdroid.model

class AuthResult(
    var token: String = "",
    var jwt  : String = "",
    val error: Int = 0,
    val errorMessage: String = "",
) {
    fun hasError(): Boolean = error != 0
}

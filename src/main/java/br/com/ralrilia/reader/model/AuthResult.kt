/*
 * The nullable constructor parameters are turned once into non-null token and jwt properties, so
 * readers need no null checks. error and message are stored exactly as given.
 */
package br.com.ralrilia.reader.model

/**
 * Reply of the auth server's sign-in and sign-up. Every parameter has a default, so Gson builds
 * it through the no-arg constructor and a missing message stays "" (an empty message means
 * success). A null token or jwt is kept as "", the value of "no token".
 */
class AuthResult(
    token: String? = "",
    jwt: String? = "",
    val error: Int = 0,
    val message: String = ""
) {
    val token: String = token ?: ""
    val jwt: String = jwt ?: ""

    /**
     * Any nonzero error code counts as a failure.
     */
    fun hasError(): Boolean = error != 0
}

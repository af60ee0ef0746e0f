/*
 * Holds sign-up tokens, an error code defaulting to -1 and a message.
 */
package br.com.ralrilia.reader.model

data class SignUpResponse(
    val token: String = "",
    val jwt: String = "",
    val error: Int = -1,
    val message: String= ""
)

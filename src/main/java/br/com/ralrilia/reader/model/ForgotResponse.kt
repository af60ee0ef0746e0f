/*
 * Holds a reply message with an error number that defaults to -1.
 */
package br.com.ralrilia.reader.model

data class ForgotResponse(
    val message: String,
    val error: Int = -1
)

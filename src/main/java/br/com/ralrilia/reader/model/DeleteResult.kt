/*
 * Holds a delete call's outcome: any result payload, a numeric code and message.
 */
package br.com.ralrilia.reader.model

data class DeleteResult(
    val results: Any? = null,
    val code: Int? = null,
    val message: String? = null,
)

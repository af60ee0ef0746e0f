/*
 * success and error are read-only aliases of message and errorMessage, and either may be null.
 */
package br.com.ralrilia.reader.model

/**
 * Restore purchases result : success message or error message.
 */
data class RestoreResult(
    val message: String? = null,
    val errorMessage: String? = null
) {
    val success: String? get() = message
    val error: String? get() = errorMessage
}

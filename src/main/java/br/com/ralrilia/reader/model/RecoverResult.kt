package br.com.ralrilia.reader.model

/**
 * Password recovery result : success (server message) or error message.
 */
data class RecoverResult(
    val success: RecoverView? = null,
    val error: String? = null
)

package br.com.ralrilia.reader.model

/**
 * Message of a successful password recovery request.
 */
data class RecoverView(
    val message: String
)

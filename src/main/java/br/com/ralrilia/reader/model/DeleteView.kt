package br.com.ralrilia.reader.model

/**
 * Message of a successful account deletion.
 */
data class DeleteView(
    val message: String
)

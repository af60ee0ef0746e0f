package br.com.ralrilia.reader.model

/**
 * Delete reader result : either success (delete reader details) or error message.
 */
data class DeleteResult2(
    val success: DeleteView? = null,
    val error: String? = null,
)

package br.com.ralrilia.reader.model

/**
 * Request to open a book's product page, with the description of its category.
 */
data class Open(
    val book: Book2,
    val category: String
)

/*
 * Holds one book's id, title and image URL, with the id defaulting to -1.
 */
package br.com.ralrilia.reader.model

data class SampleData(
    val bookId: Int = -1,
    val title: String = "",
    val imageUrl: String = ""
)

/*
 * Wraps a single mutable search query string, which is empty by default.
 */
package br.com.ralrilia.reader.model

data class SearchItem(
    var query: String = ""
)

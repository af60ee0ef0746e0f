/*
 * progress and results are recomputed on every access and keep only Progress2 elements. Other
 * elements are dropped silently, and a null list gives null.
 */
package br.com.ralrilia.reader.model

/**
 * The saved reading progress list for the store, or an error message. listProgress is untyped
 * because the view model hands it over through an unchecked cast; its elements are Progress2.
 */
data class Progress(
    val listProgress: List<*>? = null,
    val error: String? = null
) {
    val progress: List<Progress2>? get() = listProgress?.filterIsInstance<Progress2>()
    val results: List<Progress2>? get() = progress
}

package br.com.ralrilia.reader.model

import java.io.Serializable

/**
 * Reading progress of one book, as a percentage from 0 to 100. Kept as a Gson list in Prefs.
 */
data class Progress2(
    var book2: Book2? = null,
    var progress: Float? = null
) : Serializable

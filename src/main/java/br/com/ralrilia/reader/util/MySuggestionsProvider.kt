/*
 * Sets up the platform's recent-suggestions content provider with this app's authority, storing
 * query text only.
 */
package br.com.ralrilia.reader.util

import android.content.SearchRecentSuggestionsProvider

/**
 * Guarda as buscas feitas em SearchResultsActivity, que o SearchView mostra como sugestões recentes.
 */
class MySuggestionsProvider : SearchRecentSuggestionsProvider() {
    init {
        // setupSuggestions has to run before the provider serves anything, hence the init block.
        // AUTHORITY must equal the authority the provider is declared with.
        setupSuggestions(AUTHORITY, MODE)
    }

    companion object {
        const val AUTHORITY = "br.com.ralrilia.reader.util.MySuggestionsProvider"
        const val MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
    }
}

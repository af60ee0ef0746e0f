/*
 * Renders a search icon button for a Compose row, such as a top app bar's actions, that opens
 * SearchActivity2 when tapped.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import br.com.ralrilia.reader.ui.search.SearchActivity2

// Top app bar action that opens the search screen.
internal class StoreScreenSearchAction(private val context: Context) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Each tap builds a new explicit Intent and starts it from the Context passed to the
        // constructor.
        IconButton(onClick = { context.startActivity(Intent(context, SearchActivity2::class.java)) }) {
            Icon(imageVector = Icons.Filled.Search, contentDescription = null)
        }
    }
}

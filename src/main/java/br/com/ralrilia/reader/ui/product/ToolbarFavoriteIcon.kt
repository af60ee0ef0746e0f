/*
 * Draws the favorite toolbar icon from an observed FavoriteState. It shows a 24dp orange spinner
 * while loading, a filled or outlined heart once a Success arrives, and an outlined heart
 * otherwise. Content reads favoriteState.value, so the icon recomposes whenever that State
 * changes.
 */
package br.com.ralrilia.reader.ui.product

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import br.com.ralrilia.reader.ui.FavoriteState

class ToolbarFavoriteIcon(
    private val favoriteState: State<FavoriteState>?,
) {
    @Composable
    fun Content() {
        // A null favoriteState falls through to the else branch, as does any state other than
        // Loading and Success, such as Error.
        when (val state = favoriteState?.value) {
            is FavoriteState.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color(0xFFEB6519)
                )
            }
            is FavoriteState.Success -> {
                // A favorited book uses the accent orange. Otherwise the tint comes from the
                // surrounding content color, so the outlined heart matches the default icon in the
                // else branch.
                val tint = if (state.isFavorite) Color(0xFFEB6519) else LocalContentColor.current
                Icon(
                    imageVector = if (state.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "Favorito",
                    tint = tint,
                )
            }

            else -> {
                Icon(
                    Icons.Default.FavoriteBorder,
                    contentDescription = "Favorito"
                )
            }
        }
    }
}

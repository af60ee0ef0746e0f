package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.listener.ReaderMenuAction

/**
 * Ações da barra superior: fonte, marcadores e índice.
 */
@Composable
internal fun RowScope.ReaderTopBarActions(
    onMenuClick: (ReaderMenuAction) -> Unit,
    contentColor: State<Color>
) {
    // Buttons appear in this order: font, highlights, index. Each one only reports its
    // ReaderMenuAction, so the caller decides what opens.
    IconButton(onClick = { onMenuClick(ReaderMenuAction.Font) }) {
        ReaderTopBarFontIcon(contentColor)
    }
    IconButton(onClick = { onMenuClick(ReaderMenuAction.Highlights) }) {
        // Reading contentColor.value here makes the icons recompose with the new tint whenever the
        // State changes.
        Icon(
            painter = painterResource(R.drawable.ic_pen2),
            contentDescription = "Marcadores",
            tint = contentColor.value
        )
    }
    IconButton(onClick = { onMenuClick(ReaderMenuAction.Index) }) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = "Índice",
            tint = contentColor.value
        )
    }
}

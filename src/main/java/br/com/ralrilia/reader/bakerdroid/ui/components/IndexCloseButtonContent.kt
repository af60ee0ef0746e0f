package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Content of the "Fechar" text button in the chapter index dialog.
 */
internal class IndexCloseButtonContent(
    private val isNightMode: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // White label in night mode, black otherwise. The label text is fixed.
        Text(
            text = "Fechar",
            color = if (isNightMode) Color.White else Color.Black
        )
    }
}

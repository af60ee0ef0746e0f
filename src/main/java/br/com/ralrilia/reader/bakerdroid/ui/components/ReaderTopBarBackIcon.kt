/*
 * Draws the auto-mirrored back arrow, which flips in right-to-left layouts, tinted with the color
 * held in contentColor.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Back arrow icon inside the navigation button of the reader top bar.
 */
internal class ReaderTopBarBackIcon(
    private val contentColor: State<Color>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading contentColor.value inside this composable makes the icon recompose when the
        // color changes. "Voltar" is what accessibility services announce.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Voltar",
            tint = contentColor.value
        )
    }
}

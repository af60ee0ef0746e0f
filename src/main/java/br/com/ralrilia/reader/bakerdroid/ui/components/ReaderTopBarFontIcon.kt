/*
 * Draws the ic_font drawable as the font action icon, tinted with the color held in contentColor.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Font action icon of the reader top bar.
 */
internal class ReaderTopBarFontIcon(
    private val contentColor: State<Color>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // painterResource loads the drawable from app resources. The tint recolors it with
        // contentColor.value.
        Icon(
            painter = androidx.compose.ui.res.painterResource(id = br.com.ralrilia.reader.R.drawable.ic_font),
            contentDescription = "Fonte",
            tint = contentColor.value
        )
    }
}

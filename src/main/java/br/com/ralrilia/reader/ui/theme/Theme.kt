/*
 * Builds the app's single light Material 3 colour scheme from the palette and applies it to a
 * subtree. There is no dark variant.
 */
package br.com.ralrilia.reader.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = CpbOrange,
    onPrimary = Color.White,
    secondary = CpbOrangeDark,
    onSecondary = Color.White,
    background = CpbBackground,
    onBackground = CpbInk,
    surface = Color.White,
    onSurface = CpbInk,
    surfaceVariant = CpbLightGrey,
    onSurfaceVariant = Color(0xFF5F5F5F),
)

/** Tema Material 3 das telas em Compose, com as cores do app. */
@Composable
fun CPBBooksTheme(
    content: @Composable () -> Unit,
) {
    // Only the colour scheme is set, so typography and shapes stay at Material defaults.
    MaterialTheme(
        colorScheme = LightColors,
        content = content,
    )
}

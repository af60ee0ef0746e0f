package br.com.ralrilia.reader.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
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

private val DarkColors = darkColorScheme(
    primary = CpbOrange,
    onPrimary = Color.White,
    secondary = Color(0xFFFF8A50),
    onSecondary = CpbInk,
    background = CpbNight,
    onBackground = CpbLightGrey,
    surface = CpbNight,
    onSurface = CpbLightGrey,
    surfaceVariant = Color(0xFF3A3A3A),
    onSurfaceVariant = Color(0xFFBDBDBD),
)

/** Tema Material 3 das telas em Compose, com as cores do app. */
@Composable
fun CPBBooksTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}

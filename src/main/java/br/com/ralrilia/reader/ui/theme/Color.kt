/*
 * Fixed ARGB colours for the app's Compose screens, fed into the light colour scheme in Theme.kt.
 */
package br.com.ralrilia.reader.ui.theme

import androidx.compose.ui.graphics.Color

// Cores do app (as mesmas de res/values/colors.xml).
val CpbOrange = Color(0xFFEB6519)
val CpbOrangeDark = Color(0xFFB84A0C)
val CpbInk = Color(0xFF131313)
val CpbLightGrey = Color(0xFFE0E0E0)
val CpbBackground = Color(0xFFFAFAFA)

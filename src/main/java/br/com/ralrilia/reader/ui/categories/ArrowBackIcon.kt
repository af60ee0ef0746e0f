/*
 * Draws the filled back-arrow icon, auto-mirrored so it flips in right-to-left layouts, with
 * "Voltar" as its accessibility description.
 */
package br.com.ralrilia.reader.ui.categories

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun ArrowBackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
}

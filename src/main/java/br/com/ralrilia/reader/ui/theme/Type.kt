package br.com.ralrilia.reader.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import br.com.ralrilia.reader.R

// Fonte dos títulos da loja (res/font/gotham_narrow_ssm.ttf).
val gothamNarrowSSM = FontFamily(Font(R.font.gotham_narrow_ssm))

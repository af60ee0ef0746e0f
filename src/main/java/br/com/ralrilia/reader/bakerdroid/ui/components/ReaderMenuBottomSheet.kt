/*
 * Shows a modal bottom sheet of reader actions: a row of text actions on top, a faint divider,
 * then a row of highlight-colour buttons. The public sheet holds no state; it only routes each
 * button tap to the one callback the caller wired to it, and lets the caller decide what happens
 * next. isNightMode flows down from the sheet to the private row composables, which pick the dark
 * or light colours and the night or day icon drawables. The sheet never closes itself: closing
 * happens only when the caller reacts to onDismiss, which the bottom sheet fires on its own
 * dismiss request.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R

/**
 * Entry point of the menu, opted in because ModalBottomSheet is an experimental Material 3 API;
 * every tap handler is required, while the modifier, flag and isNightMode have defaults.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderMenuBottomSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    flag: Boolean = false,
    isNightMode: Boolean = false,
    onBlueSelected: () -> Unit,
    onGreenSelected: () -> Unit,
    onPinkSelected: () -> Unit,
    onRedSelected: () -> Unit,
    onYellowSelected: () -> Unit,
    onOrangeSelected: () -> Unit,
    onStrikethroughSelected: () -> Unit,
    onUnderlineSelected: () -> Unit,
    onSearchSelected: () -> Unit,
    onCopySelected: () -> Unit,
    onPasteSelected: () -> Unit,
    onShareSelected: () -> Unit,
    onRemoveSelected: () -> Unit
) {
    // The night/day choice is made once here and reused for the sheet container, the column and
    // the content colour, so the three always agree.
    val backgroundColor = if (isNightMode) Color(0xFF131313) else Color.White
    val contentColor = if (isNightMode) Color.White else Color.Black
    // The divider is the content colour at 12% alpha, so it stays faint against either background.
    val dividerColor = if (isNightMode) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.12f)

    // contentColor becomes the ambient content colour inside the sheet, which is where Material 3
    // Icon takes its default tint for the text-action buttons.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        containerColor = backgroundColor,
        contentColor = contentColor,
    ) {
        // Painting the same background on the column keeps the 16dp padded area the same colour as
        // the sheet container.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Row de Opções de Texto (Tachado, Sublinhado, Pesquisar, Copiar, Remover)
            TextOptions(
                onStrikethroughSelected = onStrikethroughSelected,
                onUnderlineSelected = onUnderlineSelected,
                onSearchSelected = onSearchSelected,
                onCopySelected = onCopySelected,
                onRemoveSelected = onRemoveSelected,
                isNightMode = isNightMode
            )

            // Linha divisória
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = dividerColor
            )

            // Linha de Cores
            ColorOptions(
                onBlueSelected = onBlueSelected,
                onGreenSelected = onGreenSelected,
                onPinkSelected = onPinkSelected,
                onRedSelected = onRedSelected,
                onYellowSelected = onYellowSelected,
                onOrangeSelected = onOrangeSelected,
                isNightMode = isNightMode
            )

        }
    }
}

/**
 * Share icon button whose drawable is chosen by isNightMode; like every Icon here, it is also
 * tinted with the ambient content colour.
 */
@Composable
private fun ShareButton(
    onClick: () -> Unit,
    isNightMode: Boolean,
    modifier: Modifier = Modifier
) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(
            painter = painterResource(
                id = if (isNightMode) R.drawable.ic_share_night_24dp else R.drawable.ic_share_24dp
            ),
            contentDescription = "Compartilhar"
        )
    }
}

/**
 * Paste icon button, built the same way as ShareButton with its own night and day drawables.
 */
@Composable
private fun PasteButton(
    onClick: () -> Unit,
    isNightMode: Boolean,
    modifier: Modifier = Modifier
) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(
            painter = painterResource(
                id = if (isNightMode) R.drawable.ic_icon_content_paste_night else R.drawable.ic_icon_content_paste
            ),
            contentDescription = "Colar"
        )
    }
}

/**
 * Lays out six highlight buttons from left to right; what a tap does comes only from the onClick
 * each ColorButton gets, and its spoken label comes only from its contentDescription, not from the
 * parameter names. The highlight drawables have no night variants.
 */
@Composable
private fun ColorOptions(
    onBlueSelected: () -> Unit,
    onGreenSelected: () -> Unit,
    onPinkSelected: () -> Unit,
    onRedSelected: () -> Unit,
    onYellowSelected: () -> Unit,
    onOrangeSelected: () -> Unit,
    isNightMode: Boolean = false,
    modifier: Modifier = Modifier
) {


    // SpaceEvenly puts equal gaps between the buttons and at both edges, so the row keeps its
    // spacing on any screen width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Botões de cores com Painter
        ColorButton(
            color = MaterialTheme.colorScheme.primary,
            onClick = onGreenSelected,
            contentDescription = "Verde",
            painter = painterResource(id = R.drawable.ic_highlight_green)
        )
        ColorButton(
            color = Color.Green,
            onClick = onYellowSelected,
            contentDescription = "Amarelo",
            painter = painterResource(id = R.drawable.ic_highlight_yellow)
        )
        ColorButton(
            color = Color.Magenta,
            onClick = onRedSelected,
            contentDescription = "Vermelho",
            painter = painterResource(id = R.drawable.ic_highlight_salmon)
        )
        ColorButton(
            color = Color.Red,
            onClick = onBlueSelected,
            contentDescription = "Azul",
            painter = painterResource(id = R.drawable.ic_highlight_blue)
        )
        ColorButton(
            color = Color.Yellow,
            onClick = onPinkSelected,
            contentDescription = "Rosa",
            painter = painterResource(id = R.drawable.ic_highlight_pink)
        )
        ColorButton(
            color = Color.Unspecified,
            onClick = onOrangeSelected,
            contentDescription = "Laranja",
            painter = painterResource(id = R.drawable.ic_highlight_orange)
        )
    }
}

/**
 * Clickable highlight swatch; painter defaults to null, and in that case the button still takes
 * clicks but draws nothing.
 */
@Composable
private fun ColorButton(
    modifier: Modifier = Modifier,
    color: Color,
    onClick: () -> Unit,
    contentDescription: String,
    painter: Painter? = null // Parâmetro opcional para o ícone/imagem
) {
    IconButton(
        onClick = onClick,
    ) {
        // Image, unlike Icon, applies no tint, so each highlight drawable keeps its own colours in
        // both night and day mode.
        painter?.let { painterResource ->
            Image(
                painter = painterResource,
                contentDescription = contentDescription
            )
        }
    }
}

/**
 * Row of five text actions, each using the night drawable when isNightMode is true and the day
 * drawable otherwise, and each with its own label for accessibility services.
 */
@Composable
private fun TextOptions(
    onStrikethroughSelected: () -> Unit,
    onUnderlineSelected: () -> Unit,
    onSearchSelected: () -> Unit,
    onCopySelected: () -> Unit,
    onRemoveSelected: () -> Unit,
    isNightMode: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        TextOptionButton(
            icon = if (isNightMode) R.drawable.ic_format_strikethrough_night else R.drawable.ic_format_strikethrough,
            onClick = onStrikethroughSelected,
            contentDescription = "Tachado"
        )
        TextOptionButton(
            icon = if (isNightMode) R.drawable.ic_format_underlined_night else R.drawable.ic_format_underlined,
            onClick = onUnderlineSelected,
            contentDescription = "Sublinhado"
        )
        TextOptionButton(
            icon = if (isNightMode) R.drawable.ic_icon_google_pb_night else R.drawable.ic_icon_google_pb,
            onClick = onSearchSelected,
            contentDescription = "Pesquisar"
        )
        TextOptionButton(
            icon = if (isNightMode) R.drawable.ic_icon_content_copy_night else R.drawable.ic_icon_content_copy,
            onClick = onCopySelected,
            contentDescription = "Copiar"
        )
        TextOptionButton(
            icon = if (isNightMode) R.drawable.ic_highlight_off_night else R.drawable.ic_highlight_off,
            onClick = onRemoveSelected,
            contentDescription = "Remover"
        )
    }
}

/**
 * icon is a drawable resource ID that painterResource resolves during composition; the caller
 * chooses the night or day ID before passing it in.
 */
@Composable
private fun TextOptionButton(
    icon: Int,
    onClick: () -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier
) {
    IconButton(onClick = onClick, modifier = modifier) {
        // Icon draws the resolved painter with the ambient content-colour tint, so the sheet's
        // contentColor affects how these icons look as well as the drawable choice.
        Icon(painter = painterResource(icon), contentDescription = contentDescription)
    }
}

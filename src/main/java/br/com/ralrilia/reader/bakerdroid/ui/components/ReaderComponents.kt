/*
 * Compose UI for the reader screen: a top bar with a back button and font, highlights and index
 * actions, plus dialogs that list highlights and chapters. Every piece takes an isNightMode flag
 * and picks its colours from it; only the top bar animates the change. User actions are not
 * handled here but passed to the caller's callbacks as ReaderMenuAction values or selected items.
 * Choosing a highlight or chapter only calls its callback, so the caller decides whether to close
 * the dialog through its own state.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.listener.ReaderMenuAction
import br.com.ralrilia.reader.bakerdroid.model.HighlightNew
import br.com.ralrilia.reader.bakerdroid.model.IndexReader

/**
 * Ações da barra superior: fonte, marcadores e índice.
 */
@Composable
internal fun RowScope.ReaderTopBarActions(
    onMenuClick: (ReaderMenuAction) -> Unit,
    contentColor: State<Color>
) {
    // Each button sends one fixed ReaderMenuAction, so onMenuClick alone tells the caller which
    // menu to open.
    IconButton(onClick = { onMenuClick(ReaderMenuAction.Font) }) {
        // ReaderTopBarFontIcon returns a composable lambda, which is invoked at once inside this
        // button's content slot.
        ReaderTopBarFontIcon(contentColor)()
    }
    IconButton(onClick = { onMenuClick(ReaderMenuAction.Highlights) }) {
        // The tint reads contentColor.value here rather than receiving a plain Color, so the icon
        // recomposes on every frame of the night-mode colour animation.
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

/**
 * The reader's top bar: back on the left; font, highlights and index on the right. Each action
 * reports its ReaderMenuAction through onMenuClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderTopBar(
    modifier: Modifier = Modifier,
    onBackPressed: () -> Unit,
    onMenuClick: (ReaderMenuAction) -> Unit,
    isNightMode: Boolean = false
) {
    // animateColorAsState fades to the new colour whenever isNightMode flips. The State object,
    // not its value, is handed to the children so they follow the animation.
    val backgroundColor = animateColorAsState(if (isNightMode) Color(0xFF131313) else Color.White, label = "backgroundColor")
    val contentColor = animateColorAsState(if (isNightMode) Color.White else Color.Black, label = "contentColor")
    // The title slot is left empty, so the bar shows only the back icon and the three actions.
    TopAppBar(
        title = {},
        modifier = modifier,
        navigationIcon = { ReaderTopBarNavButton(onBackPressed, contentColor)() },
        actions = { ReaderTopBarActions(onMenuClick, contentColor) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor.value)
    )
}

/**
 * Dialog listing the book's highlights. Tapping one reports it through onHighlightSelected and
 * does not close the dialog.
 */
@Composable
fun HighlightsDialog(
    highlights: List<HighlightNew>,
    onDismiss: () -> Unit,
    onHighlightSelected: (HighlightNew) -> Unit,
    onHighlightDeleted: (HighlightNew) -> Unit,
    isNightMode: Boolean,
    modifier: Modifier = Modifier
) {
    // In night mode this dialog uses pure black, while the top bar and the index dialog use
    // 0xFF131313.
    val containerColor = if (isNightMode) Color.Black else Color.White

    // A tap outside the dialog, the back gesture and the "Fechar" button all go through onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Fechar") }
        },
        modifier = modifier
            .heightIn(max = 700.dp),
        title = { Text(text = "Marcadores", color = if (isNightMode) Color.White else Color.Black) },
        text = {
            if (highlights.isEmpty()) {
                // No colour is set here, so the empty message uses the dialog's default text
                // colour in both modes.
                Text(
                    text = "Nenhum marcador encontrado",
                    modifier = Modifier.padding(16.dp),
                    textAlign = TextAlign.Center
                )
            } else {
                LazyColumn {
                    // Each row's callbacks capture its own highlight, so the callers get the item
                    // itself, not its position.
                    items(highlights) { highlight ->
                        HighlightItem(
                            highlight = highlight,
                            onClick = { onHighlightSelected(highlight) },
                            onDelete = { onHighlightDeleted(highlight) },
                            isNightMode = isNightMode,
                            modifier = Modifier.animateItem()
                        )
                    }
                }
            }
        },
        containerColor = containerColor
    )
}

@Composable
fun HighlightItem(
    highlight: HighlightNew,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    isNightMode: Boolean,
    modifier: Modifier = Modifier
) {
    // In night mode the row uses onSurfaceVariant, normally a foreground colour, as its
    // background, so it stands out against the black dialog.
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        shape = MaterialTheme.shapes.small,
        color = if (isNightMode) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }
    ) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the text take the row's remaining width. Long highlights stop at two
            // lines and end with an ellipsis.
            Text(
                text = highlight.content,
                modifier = Modifier.weight(1f),
                color = if (isNightMode) Color.White else Color.Black,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}


/**
 * Chapter index dialog. currentChapter is a zero-based position in chapters, used only to mark the
 * selected row.
 */
@Composable
fun IndexDialog(
    chapters: List<IndexReader>,
    currentChapter: Int,
    onDismiss: () -> Unit,
    onChapterSelected: (IndexReader) -> Unit,
    isNightMode: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Cores baseadas no modo ativo
    val containerColor = if (isNightMode) Color(0xFF131313) else Color.White

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss
            ) {
                // In night mode the close label is a fixed grey instead of the theme's primary
                // colour.
                Text(
                    text = "Fechar",
                    color = if (isNightMode) Color(0xFFAAAAAA) else MaterialTheme.colorScheme.primary
                )
            }
        },
        modifier = modifier
            .heightIn(max = 700.dp),
        title = {
            Text(
                "Índice",
                color = if (isNightMode) Color.White else Color.Black,
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            if (chapters.isEmpty()) {
                // Unlike the highlights dialog, this empty message sets its colour, so it stays
                // readable on the dark background.
                Text(
                    text = "Nenhum capítulo encontrado",
                    modifier = Modifier.padding(16.dp),
                    color = if (isNightMode) Color.White else Color.Black,
                    textAlign = TextAlign.Center
                )
            } else {
                LazyColumn {
                    // Selection is found with indexOf, which compares by equality and returns the
                    // first match. With currentChapter = 2, the third entry is marked. An
                    // out-of-range value such as -1 marks none, and if two chapters are equal only
                    // the first can be marked.
                    items(chapters) { chapter ->
                        ChapterItem(
                            chapter = chapter,
                            isSelected = chapters.indexOf(chapter) == currentChapter,
                            onClick = { onChapterSelected(chapter) },
                            isNightMode = isNightMode,
                            modifier = Modifier.animateItem()
                        )
                    }
                }
            }
        },
        containerColor = containerColor
    )
}

@Composable
internal fun ChapterItem(
    chapter: IndexReader,
    isSelected: Boolean,
    onClick: () -> Unit,
    isNightMode: Boolean,
    modifier: Modifier = Modifier
) {
    // The Surface itself is clickable, so the whole padded row reports the chapter through
    // onClick.
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        shape = MaterialTheme.shapes.small,
        color =
            if (isSelected) {
                // Both branches give the same 10%-alpha tint, so isSelected does not change the
                // rendered colour.
                if (isNightMode)
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.1f)
                else
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.1f)
            } else {
                if (isNightMode)
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.1f)
                else
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.1f)
            }
    ) {
        // The caller's modifier (with animateItem) is applied to the Surface only, and the Row
        // starts from a fresh Modifier.
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // maxLines is not set, so long chapter titles wrap onto more lines instead of being
            // cut with an ellipsis.
            Text(
                text = chapter.lessonTitle,
                modifier = Modifier.weight(1f),
                color = if (isNightMode) Color.White else Color.Black,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

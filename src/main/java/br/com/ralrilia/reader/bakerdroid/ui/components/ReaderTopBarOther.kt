/*
 * Draws the reader's top bar inside a Surface whose background and icon tint animate between day
 * and night values. Back calls onBackPressed directly. The three menu actions share one isOpening
 * flag and one remembered coroutine scope: each tap raises the flag, calls onMenuClick with its
 * ReaderMenuAction, waits baseBounceDuration and lowers it. While the flag is raised, the
 * IconButtons built with enabled = !isOpening stay disabled. All colors come from the two animated
 * values, so the bar's container, icons and Surface switch in step.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.bakerdroid.listener.ReaderMenuAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This is the reader's top bar: back on the left, then table of contents, bookmarks and index
 * actions. Each action reports its ReaderMenuAction through onMenuClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderTopBar(
    modifier: Modifier = Modifier,
    onBackPressed: () -> Unit,
    onMenuClick: (ReaderMenuAction) -> Unit,
    isNightMode: Boolean = false
) {
    // The spring has no bounce, so the color never overshoots past the target while night mode
    // toggles. High stiffness keeps the switch fast.
    val backgroundColor by animateColorAsState(
        targetValue = if (isNightMode) Color(0xFF131313) else Color.White,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessHigh
        ),
        label = "backgroundColor"
    )

    // Uses the same spring as the background, so icons and text change color together with the
    // bar.
    val contentColor by animateColorAsState(
        targetValue = if (isNightMode) Color.White else Color.Black,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessHigh
        ),
        label = "contentColor"
    )

    // The shadow is dropped in night mode. In day mode it is 4 dp with a faint ambient tint of 10%
    // black.
    Surface(
        modifier = modifier
            .shadow(
                elevation = if (isNightMode) 0.dp else 4.dp,
                ambientColor = if (isNightMode) Color.Transparent else Color.Black.copy(alpha = 0.1f)
            ),
        color = backgroundColor
    ) {
        // The bar's container uses the same animated color as the Surface around it, so both fade
        // together. The status-bar insets keep the icons below the system bar.
        TopAppBar(
            title = {},
            navigationIcon = {
                IconButton(
                    content = {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Voltar",
                            tint = contentColor
                        )
                    },
                    onClick = onBackPressed
                )
            },
            actions = {
                val scope = rememberCoroutineScope()
                // Bloqueia novos cliques enquanto o menu está abrindo
                var isOpening by remember { mutableStateOf(false) }
                val baseBounceDuration = 200

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each tap launches on the remembered scope. If the bar leaves composition
                    // during the delay, the coroutine is cancelled and isOpening is not reset, but
                    // that state is discarded along with the composition.
                    IconButton(
                        content = {
                            Icon(
                                Icons.AutoMirrored.Filled.MenuBook,
                                contentDescription = "Sumário",
                                tint = contentColor
                            )
                        },
                        onClick = { scope.launch { isOpening = true; onMenuClick(ReaderMenuAction.TOC); delay(baseBounceDuration.toLong()); isOpening = false } },
                        enabled = !isOpening
                    )
                    // Same pattern as the table-of-contents button, reporting BOOKMARKS.
                    IconButton(
                        content = {
                            Icon(
                                Icons.Filled.Bookmark,
                                contentDescription = "Marcadores",
                                tint = contentColor,
                            )
                        },
                        onClick = { scope.launch { isOpening = true; onMenuClick(ReaderMenuAction.BOOKMARKS); delay(baseBounceDuration.toLong()); isOpening = false } },
                        enabled = !isOpening
                    )
                    // This icon opens the INDEX menu and sets the same isOpening flag as the two
                    // buttons beside it.
                    Icon(
                        Icons.Filled.Bookmarks,
                        contentDescription = "Índice", tint = contentColor,
                        modifier = Modifier
                            .padding(2.dp)
                            .clickable {
                                // The flag is raised before onMenuClick runs and is held for
                                // baseBounceDuration (200 ms) after it returns. Meanwhile the two
                                // IconButtons are disabled, so a quick second tap cannot open
                                // another menu while this one is opening.
                                scope.launch {
                                    // isOpening is Compose state read by the buttons' enabled
                                    // parameter, so changing it recomposes them.
                                    isOpening = true
                                    // TOC, BOOKMARKS and INDEX all reach the host through this
                                    // single callback; the action value is the only thing that
                                    // tells them apart.
                                    onMenuClick(ReaderMenuAction.INDEX)
                                    // delay suspends the coroutine without blocking the UI thread,
                                    // so the bar keeps drawing while the flag is up.
                                    delay(baseBounceDuration.toLong())
                                    // Lowering the flag re-enables the IconButtons on the next
                                    // recomposition.
                                    isOpening = false
                                }
                            }
                    )
                }
            },
            windowInsets = WindowInsets.statusBars,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = backgroundColor,
                navigationIconContentColor = contentColor,
                actionIconContentColor = contentColor
            )
        )
    }
}

package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * The navigation button of the reader top bar: a back icon that calls [onBackPressed].
 */
internal class ReaderTopBarNavButton(
    private val onBackPressed: () -> Unit,
    private val contentColor: State<Color>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The back icon receives the State itself rather than its value, so a later colour change
        // still reaches the icon.
        androidx.compose.material3.IconButton(
            onClick = onBackPressed,
            content = { ReaderTopBarBackIcon(contentColor)() }
        )
    }
}

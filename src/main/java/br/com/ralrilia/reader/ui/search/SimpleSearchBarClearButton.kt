package br.com.ralrilia.reader.ui.search

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class SimpleSearchBarClearButton(
    val textFieldState: TextFieldState,
    val onQueryChange: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The button shows only while there is text, and disappears once the field is empty.
        if (textFieldState.text.isNotEmpty()) {
            // Clears the field first, then reports an empty query so listeners see the same empty
            // state.
            IconButton(
                onClick = {
                    textFieldState.clearText()
                    onQueryChange("")
                },
                content = {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            )
        }
    }
}

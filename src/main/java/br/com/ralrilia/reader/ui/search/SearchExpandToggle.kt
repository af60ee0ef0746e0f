package br.com.ralrilia.reader.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private fun LazyListScope.SearchExpandToggle(expandedState: MutableState<Boolean>) {
    item {
        // Reading the value here ties this item to the state, so the label recomposes after each
        // toggle.
        val isExpanded = expandedState.value
        val label = if (isExpanded) "Ver menos" else "Ver mais"
        val textStyle = MaterialTheme.typography.bodyLarge
        val primaryColor = MaterialTheme.colorScheme.primary
        // Remembered once with no keys; it reads the state at click time rather than capturing
        // isExpanded, so it never flips an old value.
        val onToggleExpand = remember {
            {
                val current = expandedState.value
                expandedState.value = !current
            }
        }
        Text(
            text = label,
            style = textStyle,
            color = primaryColor,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggleExpand)
                .padding(vertical = 8.dp)
        )
    }
}

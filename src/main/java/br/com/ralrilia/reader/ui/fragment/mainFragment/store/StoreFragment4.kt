package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R

/**
 * Top-level composable values are created once, so callers pass the same lambda instance on every
 * recomposition.
 */
internal val lambda1: @Composable () -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.cpb_books_main),
        contentDescription = "CPB Books Logo",
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * The content description is what screen readers announce for this icon.
 */
internal val lambda2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = "Search"
    )
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so it keeps pointing forward.
 */
internal val lambda3: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = "Ver mais"
    )
}

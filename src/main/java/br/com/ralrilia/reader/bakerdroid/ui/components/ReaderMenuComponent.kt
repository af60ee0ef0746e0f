/*
 * Shows a bottom-sheet reader settings menu with a day/night toggle, a choice of five fonts and a
 * five-step font size slider. ReaderMenuComponent reads three values from Prefs' SharedPreferences
 * once, into remembered Compose state, and passes them down to private child composables. Each
 * change follows the same path: update the local state so the sheet recomposes, tell the host
 * through the matching callback, then write the new string or boolean back under the same
 * preference key. The night flag sets the sheet colors and is passed to every child, so one toggle
 * recolors the whole menu.
 */
package br.com.ralrilia.reader.bakerdroid.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.bakerdroid.util.Prefs

/**
 * Opt-in is needed because ModalBottomSheet is an experimental Material3 API. The host receives
 * each setting as it changes, and owns closing the sheet through onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderMenuComponent(
    modifier: Modifier = Modifier,
    onFontSizeChanged: (String) -> Unit,
    onFontChanged: (String) -> Unit,
    onNightModeChanged: (Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the same Prefs instance is kept across recompositions instead of being rebuilt
    // on each one.
    val prefs = remember { Prefs(context) }
    
    // getString returns a nullable String, so this state is nullable. The default "textSizeThree"
    // matches slider index 2. Values are read only when this state is first created, so preference
    // changes made elsewhere while the sheet is open are not shown.
    var currentFontSize by remember { mutableStateOf(prefs.preferences.getString("fontsMenuFontSize", "textSizeThree")) }
    var isNightMode by remember { mutableStateOf(prefs.preferences.getBoolean("fontsMenuNightMode", false)) }
    // Stored keys such as "Default" are kept here, not the displayed labels. The let below drops
    // the whole font row if this is ever null.
    var currentFont by remember { mutableStateOf(prefs.preferences.getString("currentFont", "Default")) }

    // Dismissal goes straight to the host. Container and content colors follow the local night
    // flag, so they update as soon as a button is tapped.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        containerColor = if (isNightMode) Color(0xFF131313) else Color.White,
        contentColor = if (isNightMode) Color.White else Color.Black
    ) {
        // The same background is painted again here so the column matches the sheet's container
        // color.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isNightMode) Color(0xFF131313) else Color.White)
                .padding(16.dp)
        ) {
            // Day/Night Mode Selector
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The day button counts as selected whenever night mode is off. Its click sets
                // state first to recolor at once, then notifies the host, then persists with
                // apply(), which writes asynchronously.
                DayNightButton(
                    isDay = true,
                    isSelected = !isNightMode,
                    isDarkTheme = isNightMode,
                    onClick = {
                        isNightMode = false
                        onNightModeChanged(false)
                        prefs.preferences.edit().putBoolean("fontsMenuNightMode", false).apply()
                    }
                )
                // Mirrors the day button. Both write the same "fontsMenuNightMode" key, so only
                // one can be selected at a time.
                DayNightButton(
                    isDay = false,
                    isSelected = isNightMode,
                    isDarkTheme = isNightMode,
                    onClick = {
                        isNightMode = true
                        onNightModeChanged(true)
                        prefs.preferences.edit().putBoolean("fontsMenuNightMode", true).apply()
                    }
                )
            }

            // The divider uses 12% of the contrast color, so it stays faint on both the dark and
            // the white background.
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 16.dp),
                thickness = 1.dp,
                color = if (isNightMode) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.12f)
            )

            // Font Selector
            currentFont?.let { selected ->
                FontSelector(
                    selectedFont = selected,
                    isDarkTheme = isNightMode,
                    onFontSelected = { font ->
                        currentFont = font
                        onFontChanged(font)
                        prefs.preferences.edit().putString("currentFont", font).apply()
                    }
                )
            }

            HorizontalDivider(
                modifier = Modifier.padding(vertical = 16.dp),
                thickness = 1.dp,
                color = if (isNightMode) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.12f)
            )

            // Font Size Selector
            currentFontSize?.let { fontSize ->
                FontSizeSelector(
                    initialSize = fontSize,
                    isDarkTheme = isNightMode,
                    onSizeChanged = { size ->
                        currentFontSize = size
                        onFontSizeChanged(size)
                        prefs.preferences.edit().putString("fontsMenuFontSize", size).apply()
                    }
                )
            }
        }
    }
}

/**
 * One tappable row holding an icon and a label that share a single color rule. A selected day
 * button uses the toolbar color resource, and a selected night button is white. An unselected
 * button is 50% of the contrast color. For example, in night mode the unselected day button is
 * white at 50% alpha.
 */
@Composable
private fun DayNightButton(
    isDay: Boolean,
    isSelected: Boolean,
    isDarkTheme: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = if (isDay) R.drawable.icon_sun else R.drawable.icon_moon),
            contentDescription = if (isDay) "Modo Dia" else "Modo Noite",
            modifier = Modifier.padding(end = 8.dp),
            tint = when {
                isSelected -> if (isDay) colorResource(id = R.color.default_toolbar_icon_color) else Color.White
                else -> if (isDarkTheme) Color.White.copy(alpha = 0.5f) else Color.Black.copy(alpha = 0.5f)
            }
        )
        Text(
            text = if (isDay) "Dia" else "Noite",
            color = when {
                isSelected -> if (isDay) colorResource(id = R.color.default_toolbar_icon_color) else Color.White
                else -> if (isDarkTheme) Color.White.copy(alpha = 0.5f) else Color.Black.copy(alpha = 0.5f)
            }
        )
    }
}

/**
 * Each pair is a stored key and its on-screen label. Selection compares the stored key, so
 * "Padrão" is highlighted when the saved value is "Default".
 */
@Composable
private fun FontSelector(
    selectedFont: String,
    isDarkTheme: Boolean,
    onFontSelected: (String) -> Unit
) {
    val fonts = listOf(
        "Default" to "Padrão",
        "Andada" to "Andada",
        "Lato" to "Lato",
        "Lora" to "Lora",
        "Raleway" to "Raleway"
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only generic system families are used for the preview. Andada and Lora both render as
        // Serif, and Lato and Raleway both as SansSerif, so buttons show the font's category
        // rather than the font itself. The else branch is not reached for this fixed list.
        fonts.forEach { (fontName, displayName) ->
            val fontFamily = when (fontName) {
                "Default" -> androidx.compose.ui.text.font.FontFamily.Default
                "Andada" -> androidx.compose.ui.text.font.FontFamily.Serif
                "Lato" -> androidx.compose.ui.text.font.FontFamily.SansSerif
                "Lora" -> androidx.compose.ui.text.font.FontFamily.Serif
                "Raleway" -> androidx.compose.ui.text.font.FontFamily.SansSerif
                else -> androidx.compose.ui.text.font.FontFamily.SansSerif
            }
            
            // The click passes fontName, the stored key, up to the parent, not displayName.
            FontButton(
                fontName = displayName,
                fontFamily = fontFamily,
                isSelected = selectedFont == fontName,
                isDarkTheme = isDarkTheme,
                onClick = { onFontSelected(fontName) }
            )
        }
    }
}

/**
 * A fixed 60dp square. Its colors come from MaterialTheme.colorScheme, not from the menu's fixed
 * black and white, with isDarkTheme choosing between primary and onPrimary. When selected, the
 * background is primary at 10% alpha.
 */
@Composable
private fun FontButton(
    fontName: String,
    fontFamily: androidx.compose.ui.text.font.FontFamily,
    isSelected: Boolean,
    isDarkTheme: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(60.dp)
            .background(
                color = if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.1f) else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .border(
                width = 1.dp,
                color = if (isSelected) {
                    if (isDarkTheme) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary
                } else {
                    if (isDarkTheme) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
                },
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = fontName,
            color = if (isSelected) {
                // Text follows the same selected/dark split as the border above, except that
                // unselected light text uses onSurface at 87% instead of 12%.
                if (isDarkTheme) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary
            } else {
                if (isDarkTheme) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.87f)
            },
            fontSize = 14.sp,
            fontFamily = fontFamily
        )
    }
}

/**
 * Works by index. sizes and sliderValues are parallel five-item lists, and the slider position
 * 0..4 indexes both: one gives the key that is stored, the other the percentage that is shown.
 */
@Composable
private fun FontSizeSelector(
    initialSize: String,
    isDarkTheme: Boolean,
    onSizeChanged: (String) -> Unit
) {
    val sizes = listOf("textSizeOne", "textSizeTwo", "textSizeThree", "textSizeFour", "textSizeFive")
    val sliderValues = listOf(0.5f, 0.75f, 1f, 1.5f, 2f)
    
    // remember has no key, so initialSize is read only on first composition. Any key not in the
    // list falls back to index 2, the same as "textSizeThree".
    var sliderPosition by remember { 
        mutableIntStateOf(
            when (initialSize) {
                "textSizeOne" -> 0
                "textSizeTwo" -> 1
                "textSizeThree" -> 2
                "textSizeFour" -> 3
                "textSizeFive" -> 4
                else -> 2
            }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label comes from the multiplier list. For example, position 3 gives 1.5f × 100 =
        // 150, shown as "150%".
        Text(
            text = "Tamanho da fonte: ${(sliderValues[sliderPosition] * 100).toInt()}%",
            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = if (isDarkTheme) Color.White else Color.Black
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The small and large "aA" labels mark the slider's minimum and maximum ends.
            Text(
                text = "aA",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 12.sp,
                color = if (isDarkTheme) Color.White else Color.Black
            )

            // A range of 0..4 with steps = 3 gives three stops between the ends, so five snap
            // points in all: 0, 1, 2, 3 and 4. toInt() turns the snapped float into the list
            // index. The update runs in onValueChange, so the host callback and the preference
            // write happen during the drag, not once it is released.
            Slider(
                value = sliderPosition.toFloat(),
                onValueChange = { 
                    sliderPosition = it.toInt()
                    onSizeChanged(sizes[sliderPosition])
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                valueRange = 0f..4f,
                steps = 3
            )

            // The larger label uses 20.sp, against 12.sp at the start, so the two ends show the
            // direction of the slider.
            Text(
                text = "aA",
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(end = 8.dp),
                fontSize = 20.sp,
                color = if (isDarkTheme) Color.White else Color.Black
            )
        }
    }
}

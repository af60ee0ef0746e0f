/*
 * Shows the same about screen in Compose: the activity sets the theme and hosts AboutScreen,
 * closing itself when the up arrow is pressed. AboutScreen lays out a large collapsing top bar
 * over a scrolling column of section headers and team entries, built from the two private helpers
 * below. The screen name matches the one reported by the view-based about activity, and here it is
 * reported once each time the screen enters composition.
 */
package br.com.ralrilia.reader.ui.about

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import br.com.ralrilia.reader.utils.FUtils

class AppAboutActivity2 : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing lets content extend behind the system bars; the Scaffold's inner
        // padding below keeps the text clear of them.
        enableEdgeToEdge()
        setContent {
            CPBBooksTheme {
                // Navigating up just finishes the activity, so the user returns to whatever
                // launched it.
                AboutScreen(onNavigateUp = { finish() })
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onNavigateUp: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The large top bar collapses as content scrolls up and expands again only once the content is
    // scrolled back to the top; it needs the nestedScroll connection on the Scaffold to receive
    // those scroll events.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    // Keyed on Unit, the effect runs once when AboutScreen enters composition instead of on every
    // recomposition; the empty onDispose is required by the DisposableEffect API.
    DisposableEffect(Unit) {
        FUtils.instance().setScreenName("Sobre o Aplicativo")
        onDispose {  }
    }

    // The nestedScroll modifier forwards the column's scrolling to scrollBehavior, which drives
    // the bar's collapse.
    Scaffold(
        modifier =
            modifier
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            LargeTopAppBar(
                title = {

                },
                navigationIcon = {
                    IconButton(
                        onClick = onNavigateUp,
                        content = {
                            Icon(
                                Icons.AutoMirrored.Default.ArrowBack,
                                contentDescription = "Voltar"
                            )
                        }
                    )
                },
                scrollBehavior = scrollBehavior
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState()),

            ) {

                Spacer(modifier = Modifier.height(24.dp))

                Text(
                    text = "Editora Exemplo",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(32.dp))

                // Each section is a header followed by entries; only the last entry of a section
                // omits its divider, so dividers appear only between entries.
                SectionHeader(text = "ANSC")
                TeamMember(
                    name = "Pedro Augusto Ramos",
                    role = "Diretor ANSC",
                    showDivider = true
                )
                TeamMember(
                    name = "Renato Barbosa Lima",
                    role = "Gerente de Arquivo / Tecnologia",
                    showDivider = true
                )
                TeamMember(
                    name = "Marcelo Teixeira",
                    role = "Estúdio Gráfico",
                    showDivider = false
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Publicações
                SectionHeader(text = "PUBLICAÇÕES")
                TeamMember(
                    name = "Rui M. Tavares",
                    role = "Chefe de Redação",
                    showDivider = false
                )

                // The fixed spacers between sections add to the 30 dp top padding that each
                // SectionHeader already carries.
                Spacer(modifier = Modifier.height(10.dp))
                SectionHeader(text = "REVISÃO")
                // Several names are joined with line breaks into one entry, so they render as a
                // single text block sharing one role line.
                TeamMember(
                    name = "Ana Ribeiro\nBruno Costa\nCamila Rocha\nDaniel Mendes\nEduardo Nunes\nFelipe Araújo\nGustavo Moreira\nHelena Duarte",
                    role = "Pastores, presbíteros, professores,\neditores ou diretores",
                    showDivider = false
                )

                Spacer(modifier = Modifier.height(10.dp))
                SectionHeader(text = "DESENVOLVIMENTO")
                TeamMember(
                    name = "Lucas Fernandes Prado",
                    role = "Desenvolvedor Web",
                    showDivider = false
                )

                Spacer(modifier = Modifier.height(20.dp))
        }
    })
}

/**
 * Draws a full-width section title in the theme's primary color; its start padding of 10 dp lines
 * it up with the entries' horizontal padding.
 */
@Composable
private fun SectionHeader(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 30.dp, end = 0.dp, bottom = 5.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Draws one entry as a name line above a smaller gray role line, with an optional thin divider at
 * the bottom.
 */
@Composable
private fun TeamMember(
    modifier: Modifier = Modifier,
    name: String,
    role: String,
    showDivider: Boolean = false
) {
    // The empty click handler makes the row show press feedback without doing anything; remember
    // keeps the same lambda across recompositions. Padding comes after clickable, so the whole
    // padded row is the touch target.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = remember { { } })
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = name,
            color = Color.Black,
            fontSize = 14.sp
        )
        Text(
            text = role,
            color = Color.Gray,
            fontSize = 12.sp
        )
        // The divider sits inside the padded column, 10 dp below the role text.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 10.dp),
                thickness = 0.5.dp,
                color = Color(0xFFE0E0E0)
            )
        }
    }
}

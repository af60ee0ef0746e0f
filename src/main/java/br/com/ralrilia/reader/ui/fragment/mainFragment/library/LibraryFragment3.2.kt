package br.com.ralrilia.reader.ui.fragment.mainFragment.library

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.manager.user.UserManager

sealed class TabItem(val title: String) {
    object Books : TabItem("Livros Baixados")
    object Favorites : TabItem("Favoritos")
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun LibraryScreen(viewModel: LibraryViewModel) {

    val eventState by viewModel.eventStore.collectAsState()

    val tabs = listOf(TabItem.Books, TabItem.Favorites)
    // The page count is read from tabs, which currently gives two pages.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    val topBarState = rememberTopAppBarState()
    // canScroll always returns true, so the top bar collapses on any nested scroll, even when the
    // content is short.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(topBarState, canScroll = { true })
    val scope = rememberCoroutineScope()
    val activity = LocalContext.current
    var showFilterSheet by remember { mutableStateOf(false) }
    // Filter ids start at 1, so 0 means no radio button is shown as selected. The value is held
    // with remember, so it starts again at 0 when the screen leaves composition.
    var selectedFilter by remember { mutableStateOf(0) }

    Scaffold(
            topBar = {
                TopBar(
                        scrollBehavior = scrollBehavior,
                        bookAll = eventState?.bookAll ?: emptyList(),
                        onIconClick = { if(UserManager.isSignedIn()) showFilterSheet = it
                                      },
                )
            }
    ) { padding ->
        Column(
                modifier = Modifier
                        .fillMaxSize()
                        .padding(top = padding.calculateTopPadding())
                        .nestedScroll(scrollBehavior.nestedScrollConnection),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
        ) {

            // When signed out, a centred message replaces the tab row and pager, so the pager is
            // never shown to a signed-out user.
            if (!UserManager.isSignedIn()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = "Faça Login para ter acesso a sua Biblioteca!",
                        modifier = Modifier.align(Alignment.Center).padding(16.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            } else {

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Tab(
                        pagerState = pagerState,
                        tabs = tabs,
                        coroutineScope = scope
                    )
                }

                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize()
                ) { page ->
                    when (page) {

                        // Page indices follow the order of tabs above: page 0 is Books and page 1
                        // is Favorites. Reordering that list without changing these branches would
                        // put the wrong list under each tab.
                        0 -> BookList(
                                model = viewModel,
                       )

                        1 -> FavoriteList(
                                model = viewModel,
                        )
                    }
                }
            }
        }
    }

    // Modal Bottom Sheet com filtros
    if (showFilterSheet) {
        // The sheet state is created inside the if, so each opening of the sheet gets a fresh
        // state.
        ModalBottomSheet(
                onDismissRequest = { showFilterSheet = false }
        ,sheetState = rememberModalBottomSheetState()) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text(
                        "Ordenar por",
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.padding(bottom = 16.dp)
                )

                listOf(
                        "Download" to 1,
                        "Título" to 2,
                        "Autor" to 3
                ).forEach { (label, id) ->
                    ListItem(
                            headlineContent = { Text(label) },
                            modifier = Modifier
                                    .clickable {
                                        // Tapping the row records the choice, applies the matching
                                        // sort on the view model and closes the sheet in one step.
                                        // Ids outside 1 to 3 only update the selection.
                                        selectedFilter = id
                                        when (id) {
                                            1 -> {
                                                viewModel.filterByDownload()
                                            }
                                            2 -> {
                                                viewModel.filterByTitle()
                                            }
                                            3 -> {
                                                viewModel.filterByAuthor()
                                            }
                                            else -> {}
                                        }
                                        // The sheet closes after every pick, and so does a
                                        // dismiss. Both reset showFilterSheet to false.
                                        showFilterSheet = false
                                    },
                            leadingContent = {
                                RadioButton(
                                        selected = selectedFilter == id,
                                        onClick = {
                                            selectedFilter = id

                                            when (selectedFilter) {
                                                // This mapping repeats the one in the row's
                                                // clickable. Both must change together, or tapping
                                                // the radio and tapping the row would apply
                                                // different sorts.
                                                1 -> {
                                                    viewModel.filterByDownload()
                                                }
                                                2 -> {
                                                    viewModel.filterByTitle()
                                                }
                                                3 -> {
                                                    viewModel.filterByAuthor()
                                                }
                                                else -> {}
                                            }

                                            showFilterSheet = false
                                        }
                                )
                            }, colors = ListItemDefaults.colors(
                        containerColor = Color.Transparent
                )
                    )
                }
            }
        }
    }

}

/*
 * Builds a Compose search screen whose data all comes from SearchViewModel flows and whose actions
 * all go back to it. The activity asks for books, search history and categories before setting the
 * content. SearchScreen then picks what one lazy list shows: search results when there are any,
 * otherwise recent searches and suggested books. The typed text lives in one TextFieldState that
 * the bar, its clear button and the history entries share, so submitting, clearing or picking a
 * past query all edit that same state. Small function classes give LazyColumn per-index keys,
 * content types and rows, and each book row opens ProductActivity3 with the book and, when one
 * matches, its category from a composition local.
 */
package br.com.ralrilia.reader.ui.search

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.SearchItem
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import coil.compose.AsyncImage
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Hosts the screen and connects the system back action and the view model's doSearch to
 * SearchScreen.
 */
class SearchActivity2 : ComponentActivity() {

    /**
     * The factory receives this activity, and viewModels keeps the same instance across
     * configuration changes.
     */
    private val viewModel: SearchViewModel by viewModels { SearchViewModel.Factory(this) }

    private val db = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // These three loads run on every onCreate, including after the activity is recreated, and
        // they are requested before setContent.
        viewModel.loadBooks()
        viewModel.getSearchHistory()
        viewModel.getCategory();
        setContent {
            CPBBooksTheme {

                // Back goes through the dispatcher, so any registered back callbacks still run.
                // The search callback only asks the view model to search, because the top bar
                // records the history.
                SearchScreen(viewModel = viewModel, onBack = { onBackPressedDispatcher.onBackPressed() }, onSearch = { query -> viewModel.doSearch(query) })
            }
        }
    }
}

/**
 * As categorias carregadas pela busca, para que cada livro abra a página do produto com a sua.
 */
private val LocalSearchCategories = compositionLocalOf<List<Category2>> { emptyList() }

/**
 * A tela de busca: a barra com o campo no topo. Sem resultados, mostra as buscas recentes (três,
 * ou todas com "Ver mais") e os livros sugeridos a partir delas; depois de uma busca, os
 * resultados. Tocar um livro abre a página do produto.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(viewModel: SearchViewModel, onBack: () -> Unit, onSearch: (String) -> Unit) {
    // rememberTextFieldState is saveable, so the typed text survives recomposition and saved
    // instance state; it is the only holder of the text and goes to the top bar.
    val textFieldState = rememberTextFieldState()
    val focusManager = LocalFocusManager.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // flows are not read while the screen is in the background.
    val searchHistory by viewModel.searchHistory.collectAsStateWithLifecycle()
    val suggestedBooks by viewModel.suggestedBooks.collectAsStateWithLifecycle()
    val searchResults by viewModel.searchResults.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    // This is plain remember, not saveable, so the history falls back to collapsed whenever the
    // composition is rebuilt, for example after a configuration change.
    val expandedState = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = { SearchTopBarActions(textFieldState, onBack, focusManager, onSearch, viewModel) }
            )
        }
    ) { innerPadding ->
        CompositionLocalProvider(LocalSearchCategories provides categories) {
            // Every section is one lazy list, so the progress bar, headers and rows scroll
            // together. The categories are provided above the list so BookItem can read them
            // without each row passing them down.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // The progress bar is an extra first item shown above whatever section is present,
                // including results that are still on screen.
                if (isLoading) {
                    item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
                }
                // Results come first. While the list is non-empty, history and suggestions are not
                // composed at all. They come back only after clearSearchResults empties it, which
                // the top bar does when the text becomes empty.
                if (searchResults.isNotEmpty()) {
                    item { SearchSectionTitle("Resultados") }
                    // Keys come from documentID, and LazyColumn requires unique keys, so two
                    // results with the same documentID would make the list throw. The content type
                    // is null for every row because the supplied function ignores its item.
                    items(
                        count = searchResults.size,
                        key = SearchResultKey({ it.documentID }, searchResults),
                        contentType = SearchResultContentType(SearchResultKeyNull(), searchResults)
                    ) { index -> SearchResultItem(searchResults).invoke(this, index) }
                } else {
                    if (searchHistory.isNotEmpty()) {
                        // When collapsed, the list shows the first three entries in the order the
                        // flow delivers them. With five entries it shows 3 until Ver mais is
                        // tapped, then all 5.
                        val history = if (expandedState.value) searchHistory else searchHistory.take(3)
                        item { SearchSectionTitle("Buscas recentes") }
                        items(
                            count = history.size,
                            key = SearchHistoryKey({ it.query }, history),
                            contentType = SearchHistoryContentType(SearchHistoryDefaultContentType, history)
                        ) { index ->
                            SearchHistoryItemContent(history, onSearch, viewModel, textFieldState).invoke(this, index)
                        }
                        // The toggle appears only with more than three entries. With exactly
                        // three, take(3) already shows them all.
                        if (searchHistory.size > 3) SearchExpandToggle(expandedState)
                    }
                    if (suggestedBooks.isNotEmpty()) {
                        item { SearchSectionTitle("Sugestões") }
                        // These rows are keyed the same way as the results, so documentID must be
                        // unique within the suggestions.
                        items(
                            count = suggestedBooks.size,
                            key = SearchBookKey({ it.documentID }, suggestedBooks),
                            contentType = SearchBookContentType(SearchBookKeyNull(), suggestedBooks)
                        ) { index -> SearchBookItem(suggestedBooks).invoke(this, index) }
                    }
                }
            }
        }
    }
}

@Composable
private fun SearchSectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * O campo de busca: a tecla de busca do teclado envia o texto, e o botão de limpar aparece
 * enquanto há texto.
 */
@Composable
fun SimpleSearchBar(
    state: TextFieldState,
    modifier: Modifier = Modifier,
    onSearch: (String) -> Unit,
    onQueryChange: (String) -> Unit
) {
    // The clear button is remembered per state and callback. The top bar remembers its callback
    // too, so this object is normally built once.
    val clearButton = remember(state, onQueryChange) { SimpleSearchBarClearButton(state, onQueryChange) }
    // The field works as a value and callback pair, but each edit is written back into
    // TextFieldState, so the clear button and the submit read the same text. onQueryChange
    // receives every edit, not only the final query.
    OutlinedTextField(
        value = state.text.toString(),
        onValueChange = { query ->
            state.edit { replace(0, length, query) }
            onQueryChange(query)
        },
        modifier = modifier,
        placeholder = { Text(stringResource(R.string.search_hint)) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = { clearButton() },
        singleLine = true,
        shape = RoundedCornerShape(28.dp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch(state.text.toString()) })
    )
}

/**
 * Uma busca recente: tocar o texto busca de novo, o X a remove do histórico.
 */
@Composable
fun SearchHistoryItem(query: SearchItem, onSearch: (String) -> Unit, onRemove: (String) -> Unit) {
    // A tap on the row searches again. The close button's own click handler takes its tap, so
    // pressing X removes the entry without also searching.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSearch(query.query) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.History, contentDescription = null)
        // weight(1f) gives the text the space left between the two icons, and a long query is cut
        // to one line with an ellipsis.
        Text(
            text = query.query,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        IconButton(onClick = { onRemove(query.query) }) {
            Icon(Icons.Default.Close, contentDescription = "Remover")
        }
    }
}

/**
 * Builds the tap handler for a history entry. It rewrites the field with the chosen query before
 * searching, so the bar shows what is being searched.
 */
internal fun searchHistoryOnSearch(textFieldState: TextFieldState, onSearch: (String) -> Unit): (String) -> Unit =
    SearchQuerySubmit(textFieldState, onSearch)

/**
 * Adapts the view model's removal to a callback that takes the query text.
 */
internal fun searchHistoryOnRemove(viewModel: SearchViewModel): (String) -> Unit = SearchHistoryRemove(viewModel)

/**
 * Um livro sugerido ou encontrado: capa, título e autor; o toque abre a página do produto.
 */
@Composable
fun BookItem(book: Book2) {
    val context = LocalContext.current
    // A categoria é achada comparando o documentId com o categoryId do livro em texto; sem ela, a
    // página do produto abre sem categoria.
    val category = LocalSearchCategories.current.firstOrNull { it.documentId == book.categoryId.toString() }
    // clickable comes before padding, so the touch area includes the 8dp of vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                context.startActivity(
                    Intent(context, ProductActivity3::class.java).apply {
                        // The book always goes in the PRODUCT extra. CATEGORIES is added only when
                        // a category matched, so that extra can be absent.
                        putExtra("PRODUCT", book)
                        category?.let { putExtra("CATEGORIES", it) }
                    }
                )
            }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same placeholder drawable shows while the cover loads and when loading fails.
        AsyncImage(
            model = book.coverImage,
            contentDescription = "Capa do livro",
            modifier = Modifier
                .width(60.dp)
                .height(90.dp)
                .clip(RoundedCornerShape(8.dp)),
            placeholder = painterResource(R.drawable.placeholder),
            error = painterResource(R.drawable.placeholder)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(
                text = book.title,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // A null author becomes an empty string, so the second Text is still composed.
            Text(
                text = book.author ?: "",
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Puts the back button and the search bar in one inner row. The bar's weight(1f) fills what the
 * back button leaves.
 */
@Composable
private fun RowScope.SearchTopBarActions(textFieldState: TextFieldState, onBackPressed: () -> Unit, focusManager: FocusManager, onSearch: (String) -> Unit, viewModel: SearchViewModel) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackPressed) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Voltar"
            )
        }

        // The order matters: focus is cleared first so the field stops editing, then the search
        // runs, then the query joins the history. The lambda is rebuilt only when one of its three
        // keys changes.
        val onActualSearch = remember(focusManager, onSearch, viewModel) {
            { query: String ->
                focusManager.clearFocus()
                onSearch(query)
                viewModel.addToSearchHistory(query)
            }
        }
        // Typing does not search. Only empty text, from deleting everything or from the clear
        // button, empties the results so that history and suggestions come back.
        val onQueryChange = remember(viewModel) {
            { query: String ->
                if (query.isEmpty()) viewModel.clearSearchResults()
            }
        }
        SimpleSearchBar(
            state = textFieldState,
            modifier = Modifier.weight(1f),
            onSearch = onActualSearch,
            onQueryChange = onQueryChange
        )
    }
}

/**
 * Reads the state's text during composition, so the button appears and disappears as text is typed
 * or cleared.
 */
private class SimpleSearchBarClearButton(
    val textFieldState: TextFieldState,
    val onQueryChange: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        if (textFieldState.text.isNotEmpty()) {
            // Clearing calls clearText and then reports an empty query. This empties the results
            // exactly as deleting the text by hand does.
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

/**
 * Substitui o texto do campo pela consulta escolhida e dispara a busca.
 */
private class SearchQuerySubmit(
    private val textFieldState: TextFieldState,
    private val onSearch: (String) -> Unit
) : (String) -> Unit {
    /**
     * Replacing the range 0 to length swaps the whole text. With "abc" typed, choosing "kotlin"
     * leaves "kotlin", not "abckotlin", and the field already matches before onSearch runs.
     */
    override fun invoke(query: String) {
        textFieldState.edit {
            replace(0, length, query)
        }
        onSearch(query)
    }
}

private class SearchHistoryRemove(
    private val viewModel: SearchViewModel
) : (String) -> Unit {
    override fun invoke(item: String) {
        // Passes the entry's query string to the view model, not the SearchItem.
        viewModel.removeFromSearchHistory(item)
    }
}

/**
 * Adds Ver mais or Ver menos as one more list item below the history. A tap flips the shared flag,
 * and SearchScreen recomputes how many entries to show on the next composition.
 */
private fun LazyListScope.SearchExpandToggle(expandedState: MutableState<Boolean>) {
    item {
        val isExpanded = expandedState.value
        val label = if (isExpanded) "Ver menos" else "Ver mais"
        val textStyle = MaterialTheme.typography.bodyLarge
        val primaryColor = MaterialTheme.colorScheme.primary
        // remember needs no key because expandedState is the same remembered object for the whole
        // screen. The lambda reads the current value at click time rather than the captured
        // isExpanded.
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

/**
 * Converts a per-book key function into the per-index form that LazyColumn expects. The index
 * stays below items.size because count comes from the same list.
 */
private class SearchBookKey(
    private val key: (Book2) -> Any,
    private val items: List<Book2>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Returns null for every item, which LazyColumn treats as no specific content type.
 */
private class SearchBookKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

private class SearchBookContentType(
    private val contentType: (Book2) -> Any?,
    private val items: List<Book2>
) : (Int) -> Any? {
    /**
     * With SearchBookKeyNull as contentType, this yields null for every index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Desenha o livro na posição indicada da lista.
 */
private class SearchBookItem(
    private val items: List<Book2>
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The scope is not used; each suggestion is drawn by the same BookItem as a result.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val book = items[index]
        BookItem(book = book)
    }
}

private class SearchResultKey(
    private val key: (Book2) -> Any,
    private val items: List<Book2>
) : (Int) -> Any {
    /**
     * Works like SearchBookKey but for the results section. The list must be the one whose size
     * was given as count.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

private class SearchResultKeyNull : (Any?) -> Any? {
    /**
     * Returns null for every item, so all result rows share the default content type.
     */
    override fun invoke(item: Any?): Any? = null
}

private class SearchResultContentType(
    private val contentType: (Book2) -> Any?,
    private val items: List<Book2>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Desenha o livro na posição indicada da lista.
 */
private class SearchResultItem(
    private val items: List<Book2>
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The scope is not used; each result is drawn by BookItem, which also handles the tap.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val book = items[index]
        BookItem(book = book)
    }
}

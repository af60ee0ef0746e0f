/*
 * Compose version of the category book list. CategoriesActivity2 reads the optional category id
 * and title from the intent extras, obtains CategoriesViewModel and passes both into
 * CategoriesScreen inside the app theme. CategoriesScreen starts the category and book loads once
 * and collects the view model's categories, books and uiState flows. It picks loading, error or
 * list content from uiState. Each book becomes a tappable card built from BookThumbnail and
 * BookDetail; a tap looks up the book's category and opens ProductActivity3 with both.
 */
package br.com.ralrilia.reader.ui.categories

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.ui.UiState
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import coil.compose.AsyncImage

class CategoriesActivity2 : ComponentActivity() {

    lateinit var categoriesViewModel: CategoriesViewModel

    /**
     * Passed down to the toolbar's back button; tapping it just finishes the activity.
     */
    val onBackPressed: () -> Unit = {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var categoriesTitle: String? = null
        var categoryId: String? = null

        enableEdgeToEdge()
        if (intent != null) {
            // The safe cast gives null for a missing or non-String extra; a null id skips the book
            // load and a null title falls back to "Categorias".
            categoryId = intent.extras?.getSerializable("ALLCATEGORIESTEXT") as? String
            categoriesTitle = intent.extras?.getSerializable("ALLCATEGORIESTITLE") as? String
        }

        // With the activity as owner, the same view model instance survives configuration changes;
        // the factory receives the application context.
        categoriesViewModel = ViewModelProvider(
            this, CategoriesViewModel.Factory(applicationContext)
        )[CategoriesViewModel::class.java]

        setContent {
            CPBBooksTheme {
                CategoriesScreen(
                    categoryId = categoryId,
                    categoriesTitle = categoriesTitle,
                    viewModel = categoriesViewModel,
                    onBackPressed = onBackPressed,
                    context = LocalContext.current
                )
            }
        }
    }
}


@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoriesScreen(
	modifier: Modifier = Modifier,
	categoryId: String?,
	categoriesTitle: String?,
	viewModel: CategoriesViewModel,
	onBackPressed: () -> Unit = {},
	context: Context
) {
	// Together with LaunchedEffect(Unit), this flag runs the load calls once when the screen
	// enters composition; plain remember is not saved, so a recreated activity starts at false and
	// loads again.
	val isInitialized = remember { mutableStateOf(false) }

	val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

	LaunchedEffect(Unit) {
		if (!isInitialized.value) {
			viewModel.getCategory()
			// toIntOrNull turns "12" into 12 and loads its books; null or non-numeric text such as
			// "abc" skips listBooks, so only categories load.
			categoryId?.toIntOrNull()?.let { id ->
				viewModel.listBooks(id)
			}
			isInitialized.value = true
		}
	}
	// Each flow is collected only while the lifecycle is at least STARTED, and every new value
	// recomposes the screen.
	val categories by viewModel.categories.collectAsStateWithLifecycle()
	val books by viewModel.books.collectAsStateWithLifecycle()
	val uiState by viewModel.uiState.collectAsStateWithLifecycle()

	Scaffold(
		modifier = modifier
			.fillMaxSize()
			.nestedScroll(scrollBehavior.nestedScrollConnection),
		topBar = {
			CategoriesToolbar(
				categoryTitle = categoriesTitle ?: "Categorias",
				onBackPressed = onBackPressed,
				scrollBehavior = scrollBehavior
			)
		},
	) { innerPadding ->
		Box(
			modifier = Modifier
				.fillMaxSize()
				.padding(innerPadding)
		) {
			// Binding uiState to a local val lets the smart cast expose state.message in the Error
			// branch.
			when (val state = uiState) {
				is UiState.Loading -> {
					LoadingBar()
				}

				is UiState.Error -> {
					Text(
						text = state.message,
						modifier = Modifier.align(Alignment.Center),
						color = Color.Red
					)
				}

				is UiState.Success -> {
					// Null entries in the books list are dropped before display.
					ListCategories(
						listItems = books.filterNotNull(),
						modifier = Modifier.padding(innerPadding),
						onItemClick = { book ->
							val category = categories.firstOrNull {
								// Matching compares text: a book with categoryId 7 matches the
								// category whose documentId is "7"; with no match the tap does
								// nothing.
								it?.documentId == book.categoryId.toString()
							}
							if (category != null) {
								context.startActivity(
									Intent(
										context,
										ProductActivity3::class.java
									).apply {
										// The keys "PRODUCT" and "CATEGORIES" must match what
										// ProductActivity3 reads.
										putExtra("PRODUCT", book)
										putExtra("CATEGORIES", category)
									}
								)
							}
						}
					)
				}
			}
		}
	}
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoriesToolbar(
	onBackPressed: () -> Unit = {},
	categoryTitle: String,
	scrollBehavior: TopAppBarScrollBehavior
) {
	// The title is remembered without a key, so it keeps its first value even if categoryTitle
	// changes on a later recomposition.
	var title by remember { mutableStateOf(categoryTitle) }

	// The exitUntilCollapsed behavior, fed by the Scaffold's nestedScroll connection, collapses
	// the large bar as the list scrolls up.
	LargeTopAppBar(
		title = { Text(text = title) },
		navigationIcon = {
			IconButton(onClick = onBackPressed) {
				Icon(
					Icons.AutoMirrored.Filled.ArrowBack,
					contentDescription = "Voltar"
				)
			}
		},
		scrollBehavior = scrollBehavior
	)
}


@Composable
fun ListCategories(
	modifier: Modifier,
	listItems: List<Book2>,
	onItemClick: (Book2) -> Unit
) {
	LazyColumn(
		contentPadding = PaddingValues(5.dp)
	) {
		// Items are keyed by position, one CategoryItem per book.
		items(listItems) { book ->
			CategoryItem(book = book, onItemClick = onItemClick)
		}
	}
}

@Composable
fun CategoryItem(book: Book2, onItemClick: (Book2) -> Unit, modifier: Modifier = Modifier) {
	val isPressed = remember { mutableStateOf(false) }
	// While a finger is down the card animates to 95% size, then back to full size.
	val scale by animateFloatAsState(targetValue = if (isPressed.value) 0.95f else 1f, label = "scale")
	Card(
		modifier = modifier
			.fillMaxWidth()
			.height(135.dp)
			.padding(8.dp)
			.scale(scale)
			.pointerInput(Unit) {
				// onPress sets the flag and suspends in tryAwaitRelease until release or
				// cancellation before clearing it; onTap fires only for a completed tap.
				detectTapGestures(
					onPress = {
						isPressed.value = true
						tryAwaitRelease()
						isPressed.value = false
					},
					onTap = { onItemClick(book) }
				)
			},
		shape = RoundedCornerShape(16.dp),
		colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface)
	) {
		Row(modifier = Modifier.animateContentSize()) {
			Box(
				modifier = Modifier
					.align(Alignment.CenterVertically)
					.padding(10.dp)
			) {
				BookThumbnail(book)
			}
			BookDetail(book, modifier = Modifier
				.padding(8.dp)
				.align(Alignment.CenterVertically))
		}
	}
}

@Composable
fun BookDetail(book: Book2, modifier: Modifier) {
	Column(modifier = modifier) {

		val title = book.title

		Text(
			text = title,
			style = MaterialTheme.typography.titleSmall,
			textAlign = TextAlign.Center,
			overflow = TextOverflow.Ellipsis,
			maxLines = 1
		)
		Text(
			text = book.description,
			style = MaterialTheme.typography.bodyMedium,
			textAlign = TextAlign.Start,
			overflow = TextOverflow.Ellipsis,
			maxLines = 2
		)
		Spacer(modifier = Modifier.height(8.dp))
		// A null author shows as empty text; with no maxLines set, a long name may wrap.
		Text(
			text = book.author ?: "",
			style = MaterialTheme.typography.bodySmall,
			textAlign = TextAlign.Start,
			overflow = TextOverflow.Ellipsis
		)
	}
}

@Composable
fun BookThumbnail(book: Book2) {
	// Coil loads the cover asynchronously, showing the placeholder drawable while loading and when
	// the load fails.
	AsyncImage(
		model = book.coverImage,
		contentDescription = "Capa do livro",
		modifier = Modifier
			.width(100.dp)
			.height(150.dp),
		placeholder = painterResource(R.drawable.placeholder),
		error = painterResource(R.drawable.placeholder)
	)
}

@Composable
fun LoadingBar() {
	Box(
		modifier = Modifier.fillMaxSize(),
		contentAlignment = Alignment.Center
	) {
		// With no progress value given, the indicator spins indefinitely, centered in all the
		// space it is given.
		CircularProgressIndicator(
			modifier = Modifier.width(64.dp),
			color = MaterialTheme.colorScheme.secondary,
			trackColor = MaterialTheme.colorScheme.surfaceVariant,
		)
	}
}

/*
 * Builds the store home screen as a Compose UI hosted inside a fragment. The fragment gets a
 * StoreViewModel, hands it to StoreScreen, and asks it on every resume to reload reading progress,
 * books and banners. StoreScreen collects the view model's store, banner and progress streams and
 * shows a spinner until both the store and banner values exist. ContentScreen then stacks, in one
 * LazyColumn, a row of books in progress, an auto-advancing banner pager and one row of up to ten
 * books per category. Taps open the reader, the product screen, a category listing or the
 * onboarding screen through activity intents.
 */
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
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Help
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.style.TextOverflow
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.ralrilia.reader.bakerdroid.ui.activity.ReaderActivity2
import br.com.ralrilia.reader.model.BannerResult
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.model.Category2
import br.com.ralrilia.reader.model.Progress
import br.com.ralrilia.reader.model.Progress2
import br.com.ralrilia.reader.model.StoreResult
import br.com.ralrilia.reader.ui.categories.CategoriesActivity2
import br.com.ralrilia.reader.ui.intro.IntroPagerActivity as OnBoardingActivity
import br.com.ralrilia.reader.ui.product.ProductActivity3
import br.com.ralrilia.reader.ui.theme.CPBBooksTheme
import br.com.ralrilia.reader.ui.theme.gothamNarrowSSM
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Composable lambda that draws the logo drawable with 8dp of vertical padding, usable wherever a
 * composable slot is expected.
 */
internal val storeLogo: @Composable () -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.cpb_books_main),
        contentDescription = "CPB Books Logo",
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * Slot content for a search icon; the contentDescription is the label a screen reader announces.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = "Search"
    )
}

/**
 * Slot content for a forward arrow; the AutoMirrored variant flips in right-to-left layouts.
 */
internal val seeMoreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
        contentDescription = "Ver mais"
    )
}

/**
 * Fragment whose whole view is a ComposeView; it owns the StoreViewModel and starts the data loads
 * the screen renders.
 */
class StoreFragment4 : Fragment() {

    /**
     * Assigned in onCreateView, which the fragment lifecycle always runs before onResume reads it.
     */
    lateinit var viewModel: StoreViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val factory = StoreViewModel.Factory(requireContext())
        // The ViewModel is scoped to this fragment, so a recreated view gets the same instance
        // back, given the current Activity.
        viewModel = ViewModelProvider(this, factory).get(StoreViewModel::class.java)
        // Reassigned each time a view is created, because the same view model instance outlives
        // the individual views.
        viewModel.context = requireContext()

        return ComposeView(requireContext()).apply {
            // Keeps the composition alive until the fragment's view lifecycle is destroyed, not
            // just until the view is detached from its window.
            setViewCompositionStrategy(
                strategy = ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                CPBBooksTheme {
                    StoreScreen(
                        Modifier,
                        viewModel =  viewModel
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the reader or the product screen, so all
        // three loads are requested again each time the fragment comes back to the foreground.
        viewModel.getProgressBook3()
        viewModel.getAllBooks()
        viewModel.getBanners()
    }
}

/**
 * Wraps the content in a Scaffold with a collapsing top bar and picks either the spinner or the
 * content from the collected view model state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreScreen(
    modifier: Modifier = Modifier,
    viewModel: StoreViewModel,
) {
    // Collected with an explicit null start value, so storeState stays null until the first
    // emission arrives.
    val storeState by viewModel.eventStore.collectAsState(null)
    val bannerState by viewModel.eventBanner.collectAsStateWithLifecycle()
    val progressState by viewModel.eventProgress.collectAsStateWithLifecycle()
    // Progress is not part of this gate. With banners and store present, the content shows even
    // while progressState is still null, and ProgressSection then draws nothing.
    val isLoading = bannerState == null || storeState == null

    val topBarState = rememberTopAppBarState()
    // The bar collapses as content scrolls up and only comes back when the list returns to its
    // top; canScroll returning true means scrolling is never kept from driving the bar.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(
        state = topBarState,
        canScroll = { true },
    )
    val listState: LazyListState = rememberLazyListState()
    val context = LocalContext.current
    // Null when the composition's context is not an Activity; it is passed down to ProgressItem
    // for opening books.
    val activity = context as? Activity

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Sua Estante",
                        fontFamily = gothamNarrowSSM,
                        style = MaterialTheme.typography.headlineLarge,
                        color = MaterialTheme.colorScheme.primary,
                    )
                },
                actions = {
                    StoreScreenSearchAction(context)(this)
                    IconButton(
                        onClick = {
                            context.startActivity(
                                Intent(context, OnBoardingActivity::class.java),
                            )
                        },
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Help,
                            contentDescription = "Help",
                            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    scrolledContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
                ),
                scrollBehavior = scrollBehavior,
            )
        },
    ) { padding ->
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(top = padding.calculateTopPadding())
                .nestedScroll(scrollBehavior.nestedScrollConnection),
        ) {
            // Example: banners loaded but store still null keeps the spinner; once both are
            // non-null the content replaces it on the next recomposition.
            if (isLoading) {
                LoadingScreen()
            } else {
                // The modifier given to StoreScreen is reused here and again by several nested
                // layouts in BannerSection, so anything added to it is applied at each of those
                // levels.
                ContentScreen(
                    modifier = modifier,
                    progress = progressState,
                    bannerState = bannerState,
                    storeState = storeState,
                    state = listState,
                    activity = activity,
                    model = viewModel,
                )
            }
        }
    }
}

@Composable
private fun LoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Only the width is set and no progress lambda is given, so this is the indeterminate
        // spinner.
        CircularProgressIndicator(
            modifier = Modifier.width(64.dp),
            color = MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
    }
}

@Composable
private fun ContentScreen(
    modifier: Modifier = Modifier,
    progress: Progress?,
    bannerState: BannerResult?,
    storeState: StoreResult?,
    state: LazyListState,
    activity: Activity?,
    model: StoreViewModel,
) {
    // Keyed on storeState, so it runs again whenever a store value unequal to the previous one
    // arrives. A null store is skipped, and null book or category lists are sent as empty mutable
    // lists.
    LaunchedEffect(key1 = storeState) {
        if (storeState != null) {
            val bookAllList = storeState.bookAll?.toMutableList() ?: mutableListOf()
            val categoriesList = storeState.category2?.toMutableList() ?: mutableListOf()

            model.getDynamicLinkFromFirebase(
                bookAllList,
                categoriesList,
            )
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
    ) {
        item {
            ProgressSection(
                progress?.results,
                activity = activity
            )
        }

        // A null or empty banner list leaves the pager item out entirely, which also keeps the
        // modulo below from dividing by zero.
        val bannerListSize = bannerState?.bannerList?.results?.size ?: 0
        if (bannerListSize > 0) {
            item {
                val pagerState = rememberPagerState(pageCount = {
                    bannerListSize
                })
                // Keyed on Unit, this loop starts once when the item enters composition and is
                // cancelled when it leaves. It advances one page every 3 seconds; with 3 banners,
                // page 2 goes to (2 + 1) % 3 = 0, wrapping back to the first.
                LaunchedEffect(Unit) {
                    while (true) {
                        delay(3000)
                        val nextPage =
                            (pagerState.currentPage + 1) % bannerListSize
                        pagerState.animateScrollToPage(nextPage)
                    }
                }

                BannerSection(
                    modifier = modifier,
                    state = pagerState,
                    bannerState = bannerState,
                    count = bannerListSize,
                    model = model,
                )
            }
        }

        // All categories sit in this single LazyColumn item, so they are composed together rather
        // than one by one as they scroll in.
        item {
            CategoriesSection(
                storeState?.category2 ?: emptyList(),
                storeState?.bookAll ?: emptyList(),
            )
        }
    }
}

/**
 * Banner carousel: a pager of images loaded from the banner results, with a dot indicator
 * underneath.
 */
@Composable
private fun BannerSection(
    modifier: Modifier,
    state: PagerState,
    bannerState: BannerResult?,
    count: Int,
    model: StoreViewModel,
) {
    // The click is on the whole Column, so a tap on any banner or on the dots calls checkApp with
    // the same fixed argument, whatever page is shown.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp)
            .clickable {
                model.checkApp("br.com.ralrilia.ecommerce")
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = modifier.wrapContentSize()
        ) {
            HorizontalPager(
                state = state,
                modifier = modifier.fillMaxWidth()
            ) { page ->
                Card(
                    modifier = modifier
                        .fillMaxSize()
                        .padding(horizontal = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                ) {
                    // Each page loads the image of the banner at the same index, turned into a
                    // string before it reaches Coil.
                    AsyncImage(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(16.dp)),
                        model = bannerState?.bannerList?.results!![page].image.toString(),
                        placeholder = painterResource(R.drawable.placeholder),
                        contentDescription = "Banner",
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
        // Reading state.currentPage here makes the dots recompose as the pager moves.
        PageIndicator(
            count = count,
            currentPage = state.currentPage,
            modifier = modifier
        )
    }
}

/**
 * Horizontal row of the books the user has started, each shown as a progress card.
 */
@Composable
fun ProgressSection(
    progress: List<Progress2>?,
    activity: Activity?,
) {
    // A null list draws nothing, not even the row; an empty list draws an empty row.
    if (progress == null) return
    // Holds the list the row displays. The effect below swaps in a new list whenever the progress
    // argument changes by equals, and logs each entry's percentage and title.
    val updatedProgress = remember { mutableStateOf(progress) }

    LaunchedEffect(progress) {
        updatedProgress.value = progress
        progress.forEach { p ->
            Timber.d(
                "Progresso atualizado: ${p.progress}% - Livro: ${p.book2?.title}",
            )
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        LazyRow {
            items(updatedProgress.value.size) { index ->
                val progressItem = updatedProgress.value[index]
                // Contador de Progresso
                ProgressItem(
                    progress = progressItem,
                    activity = activity,
                )
                // The spacer is emitted inside each item, so a gap follows every card, including
                // the last one.
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

/**
 * One progress card: a ring around the book cover with the percentage below it; a tap opens the
 * book.
 */
@Composable
fun ProgressItem(progress: Progress2, activity: Activity?) {
    // The percentage is on a 0 to 100 scale, and a null value counts as 0.
    val currentProgress = remember {
        mutableFloatStateOf(progress.progress ?: 0f)
    }

    LaunchedEffect(progress.progress) {
        // remember ignores later arguments, so this effect is what pushes a changed percentage
        // into the held state.
        currentProgress.floatValue = progress.progress ?: 0f
    }

    Column(
        modifier = Modifier
            .padding(8.dp)
            .clickable {
                // A tap does nothing when the entry has no book; otherwise the activity, cast to
                // ComponentActivity, is handed to openBook.
                progress.book2?.let { book ->
                    ReaderActivity2.openBook(
                        activity as ComponentActivity,
                        book,
                    )
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Dividing by 100 maps the percentage onto the indicator's 0 to 1 range, so 45.7
            // becomes 0.457.
            CircularProgressIndicator(
                progress = { currentProgress.floatValue / 100 },
                modifier = Modifier
                    .width(120.dp)
                    .height(120.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )
            AsyncImage(
                model = progress.book2?.coverImage,
                contentDescription = "Capa do livro",
                modifier = Modifier
                    .size(80.dp),
                placeholder = painterResource(R.drawable.placeholder),
                error = painterResource(R.drawable.placeholder),
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // toInt truncates, so a progress of 45.7 is shown as 45%.
        Text(
            text = "${currentProgress.floatValue.toInt()}% concluidos",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Emits one CategoryItem per category, in list order, each receiving the full book list to filter
 * for itself.
 */
@Composable
fun CategoriesSection(
    categories: List<Category2>,
    books: List<Book2>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        categories.forEach { category ->
            CategoryItem(category, books)
        }
    }
}

/**
 * Category header with a "see more" arrow, followed by that category's book row.
 */
@Composable
fun CategoryItem(
    category: Category2,
    books: List<Book2>,
) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) takes the remaining width, which pushes the arrow button to the end of
            // the row; a null descricao shows an empty title.
            Text(
                text = category.descricao ?: "",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // The listing screen receives the category's documentId and description under these
            // two extra keys.
            IconButton(
                onClick = {
                    context.startActivity(
                        Intent(context, CategoriesActivity2::class.java)
                            .putExtra("ALLCATEGORIESTEXT", category.documentId)
                            .putExtra("ALLCATEGORIESTITLE", category.descricao),
                    )
                },
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                    contentDescription = "Ver mais",
                    modifier = Modifier.size(24.dp),
                )
            }
        }
        BooksItems(books, category)
    }
}

@Composable
private fun BooksItems(
    books: List<Book2>,
    category: Category2,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Lista de livros para a categoria
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 8.dp),
        ) {
            // A book matches when the string form of its categoryId equals the category's
            // documentId. take(10) keeps the first ten matches in book-list order, so 14 matches
            // show 10 and none gives an empty row.
            val filteredBooks = books
                .filter { book ->
                    book.categoryId.toString() == category.documentId
                }
                .take(10)

            items(filteredBooks.size) { index ->
                BookItem(filteredBooks[index], category)
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

/**
 * Fixed-width card of 110dp showing cover, title and author; a tap opens the product screen.
 */
@Composable
fun BookItem(book: Book2, category: Category2) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .width(110.dp)
            .clickable {
                // Both objects travel as Intent extras, which compiles only because Category2 and
                // Book2 are Parcelable or Serializable.
                context.startActivity(
                    Intent(context, ProductActivity3::class.java)
                        .putExtra("CATEGORIES", category)
                        .putExtra("PRODUCT", book),
                )
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AsyncImage(
            model = book.coverImage,
            contentDescription = "Capa do livro",
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .padding(4.dp)
                .clip(RoundedCornerShape(10.dp)),
            placeholder = painterResource(R.drawable.placeholder),
            error = painterResource(R.drawable.placeholder),
        )
        // The title wraps to at most two lines before being cut off with an ellipsis; the author
        // below gets one line at 100dp inside the 110dp column.
        Text(
            text = book.title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth(),
        )
        Text(
            text = book.author ?: "",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray,
            modifier = Modifier.width(100.dp),
        )
    }
}

/**
 * Row of dots, one per page, with the current page highlighted.
 */
@Composable
fun PageIndicator(
    count: Int,
    currentPage: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier =
        modifier
            .fillMaxWidth()
            .padding(8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // Example: with count 4 and currentPage 1, the second dot uses primary and the other three
        // use surfaceVariant. The caller's modifier is applied to the Row and again to every dot.
        repeat(count) { iteration ->
            val color =
                if (iteration == currentPage) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                }
            Box(
                modifier =
                modifier
                    .padding(4.dp)
                    .size(8.dp)
                    .background(color, CircleShape),
            )
        }
    }
}

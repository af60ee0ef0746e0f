/*
 * Renders the store's banner carousel: a horizontal pager of remotely loaded images above a row of
 * indicator dots. The caller owns pagerState. A LaunchedEffect turns each currentPage change into
 * an activeIndex update, which picks the dot that gets the larger width, and into a scroll request
 * on a lazy list state. Banner URLs are looked up in bannerState by page index and passed through
 * processImageUrl before Coil loads them. The pager's page count, the number of results and the
 * value passed as imageWidth have to agree.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.model.BannerResult
import br.com.ralrilia.reader.utils.extension.processImageUrl
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.flow.collectLatest

// Fora do build: outra versão da BannerSection (pagerState, imageWidth); a StoreScreen usa a do StoreFragment4.kt.

/**
 * Pager paired with a dot row; the dot for the current page is enlarged as soon as the page
 * changes.
 */
@SuppressLint("UseOfNonLambdaOffsetOverload")
@Composable
internal fun BannerSection(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    bannerState: BannerResult?,
    imageWidth: Int,
    viewModel: StoreViewModel
) {
    // imageWidth sets the dot count here; callers pass the banner count for it. The box below
    // fills the width.
    val bannerCount = imageWidth

    // Index of the enlarged dot; written as each page change arrives, before the list scroll.
    val activeIndex = remember {
        // Int-specialised state avoids boxing. It starts at 0, so the first dot is enlarged before
        // any page event arrives.
        mutableIntStateOf(0)
    }

    // Starts at Int.MAX_VALUE / 2, which is 1073741823.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = Int.MAX_VALUE / 2
    )

    // Each dot picks one of these two states by index instead of animating a single value, so a
    // page change swaps the sizes at once.
    val activeIndicatorWidth =
        animateDpAsState(targetValue = 12.dp, label = "Indicator active width")

    val indicatorWidth =
        animateDpAsState(targetValue = 8.dp, label = "Indicator width")

    // Read once on first composition and never refreshed, so every scroll delta is measured from
    // the starting index.
    val isFirstVisibleItemIndex by remember {
        mutableStateOf(listState.firstVisibleItemIndex)
    }

    // collectLatest cancels an unfinished scroll when the page changes again; activeIndex is set
    // first, since listState is attached to no list and its scroll never completes.
    LaunchedEffect(key1 = pagerState) {
        // snapshotFlow emits only when currentPage differs from its last read value, so a settled
        // pager yields one event per page.
        snapshotFlow {
            pagerState.currentPage
        }
            .collectLatest {
                activeIndex.intValue = it
                // The Int difference becomes a Float before the multiplication, so the product
                // cannot overflow Int. Example: starting index 1073741823, page 2 and imageWidth 5
                // give (2 - 1073741823) * 5.0, which is about -5.37e9 pixels.
                listState.animateScrollBy((it - isFirstVisibleItemIndex) * imageWidth.toFloat())
            }
    }

    // The caller's modifier comes first and the wrap-height and fill-width pair is appended after
    // it.
    Column(
        modifier = modifier.then(
            Modifier
                .wrapContentHeight()
                .fillMaxWidth()
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed banner_size height bounds the pager, which fills this box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(id = R.dimen.banner_size))
        ) {
            // Swipes are enabled, and every page change, whether swiped or programmatic, reaches
            // the LaunchedEffect through currentPage.
            HorizontalPager(
                modifier = Modifier.then(Modifier.fillMaxSize()),
                state = pagerState,
                userScrollEnabled = true
            ) { currentPage ->
                Card(
                    shape = RectangleShape,
                    modifier = Modifier
                        .padding(0.dp)
                        .wrapContentHeight()
                        .fillMaxWidth()
                ) {
                    // A null state, list, results or banner leaves url null and the placeholder
                    // shows; results needs an entry for every page, since get past the end throws.
                    val getUrl = bannerState?.bannerList?.results?.get(currentPage)?.banner
                    // processImageUrl runs only on a non-null banner, and its result becomes the
                    // Coil request data.
                    val url = getUrl?.processImageUrl()
                    // Failed loads show the same placeholder as loading.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(url)
                            .crossfade(true)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .build(),
                        contentDescription = "Banner",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(id = R.dimen.banner_size)),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }

        // The dots sit centred under the pager because the parent Column centres its children; the
        // row itself only wraps its content.
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // One dot per count; a count of zero draws none.
            repeat(bannerCount) {
                // Reading activeIndex.intValue here makes the dots recompose on each page change.
                // Example: with 3 dots and page 1, dot 1 gets the 12 dp state and dots 0 and 2 get
                // the 8 dp state.
                val indicatorWidthI =
                    if (it == activeIndex.intValue) activeIndicatorWidth.value else indicatorWidth.value
                // Each dot's canvas is 6 by 6 dp with 6 dp of end padding, which gives 12 dp per
                // dot along the row.
                Canvas(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .width(6.dp)
                        .height(6.dp)
                ) {
                    // Radius is 12 dp for the active dot and 8 dp for others; both animations have
                    // fixed targets, so these values stay constant.
                    drawCircle(radius = indicatorWidthI.toPx(), color = Color(0xFF929194))
                }
            }
        }
    }
}

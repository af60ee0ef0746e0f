/*
 * Shows a horizontally paged banner carousel with a page indicator below it, plus an animated dot
 * for marking pages. BannerComponent takes its page count from the optional banner list and passes
 * it to a pager state. A coroutine tied to the composition advances that state every two seconds
 * and wraps back to the first page after the last. Each page loads its banner image asynchronously
 * and shows a placeholder drawable while loading or on error. The indicator reads the pager's
 * current page.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import br.com.ralrilia.reader.R
import br.com.ralrilia.reader.model.Banner
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

@Composable
fun BannerComponent(
    modifier: Modifier = Modifier,
    list: List<Banner.Result>? = null,
) {
    // The count is given as a lambda remembered per list instance, and a null list yields zero
    // pages.
    val pageCount = remember(list) { { list?.size ?: 0 } }
    val pagerState = rememberPagerState(pageCount = pageCount)

    // Keyed on Unit, the loop starts once and runs until the composable leaves the composition. It
    // reads the page count again on each pass.
    LaunchedEffect(Unit) {
        delay(2000) // Initial delay

        while (true) {
            // Nothing to scroll through while there are no banners
            if (pagerState.pageCount > 0) {
                // The modulo wraps to the start: with three banners and page 2 showing, (2 + 1) %
                // 3 gives page 0.
                val nextPage = (pagerState.currentPage + 1) % pagerState.pageCount
                // scrollToPage jumps straight to the page without animating.
                pagerState.scrollToPage(nextPage)
            }
            delay(2000) // Delay between auto-scroll
        }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = modifier.wrapContentSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = modifier.wrapContentSize(),
            ) { page ->
                Card(
                    modifier =
                        modifier
                            .wrapContentSize()
                            .padding(26.dp),
                    elevation =
                        CardDefaults.cardElevation(
                            defaultElevation = 8.dp,
                        ),
                ) {
                    // The page index stays inside the list because the pager's count comes from
                    // the list size.
                    var banner = list?.get(page)?.banner
                    AsyncImage(
                        model = banner,
                        contentDescription = "Banner",
                        modifier =
                            Modifier.height(dimensionResource(id = R.dimen.banner_size)),
                        placeholder = painterResource(id = R.drawable.placeholder),
                        error = painterResource(id = R.drawable.placeholder),
                    )
                }
            }
        }
        // The count is computed the same way as the pager's, so the indicator and the pages agree.
        PageIndicator(list?.size ?: 0, pagerState.currentPage, modifier)
    }
}

@Composable
fun IndicatorDots(
    selected: Boolean,
    modifier: Modifier,
) {
    // The dot size animates between 10 dp and 12 dp as selection changes.
    val size = animateDpAsState(targetValue = if (selected) 12.dp else 10.dp, label = "")
    Box(
        modifier
            .padding(2.dp)
            .width(3.dp)
            .fillMaxHeight()
            .size(size.value)
            .clip(CircleShape)
            .background(if (selected) Color.White else Color.Gray),
    )
}

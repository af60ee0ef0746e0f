/*
 * Adds one lazy-list item holding a banner pager that advances itself every two seconds. The pager
 * state is created here with bannerCount pages and handed to BannerSection along with bannerState.
 */
package br.com.ralrilia.reader.ui.fragment.mainFragment.store

import android.annotation.SuppressLint
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import br.com.ralrilia.reader.model.BannerResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Fora do build: chama a BannerSection de outra versão (BannerSection.kt).

@SuppressLint("UseOfNonLambdaOffsetOverload")
fun LazyListScope.BannerSectionPager(
    bannerState: BannerResult?,
    bannerCount: Int,
    modifier: Modifier,
    viewModel: StoreViewModel
) {

    item {
        val pagerState = rememberPagerState(pageCount = {
            bannerCount
        })

        // Auto scroll
        LaunchedEffect(pagerState) {
            // Ends only when the effect is cancelled as this item leaves composition.
            while (true) {
                delay(2000) // Delay entre os cards
                withContext(Dispatchers.Main) {
                    // Wraps after the last page: with 3 banners, page 2 goes to (2 + 1) % 3 = 0;
                    // bannerCount must be above zero since it is the divisor.
                    val nextPage = (pagerState.currentPage + 1) % bannerCount
                    pagerState.animateScrollToPage(nextPage)
                }
            }
        }
        BannerSection(
            modifier = modifier,
            pagerState = pagerState,
            imageWidth = bannerCount,
            bannerState = bannerState,
            viewModel = viewModel
        )
    }
}

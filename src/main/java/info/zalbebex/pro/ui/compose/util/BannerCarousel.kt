/*
 * Shows banners in a horizontal pager that loops without end, advances itself on a timer and draws
 * a row of dot indicators over the pages. The pager reports Int.MAX_VALUE pages and starts near
 * the middle. Each virtual page index is mapped back to a banner with a modulo, and the same
 * modulo picks which dot is highlighted. Auto-advance runs in an effect keyed on the drag state,
 * so a user drag cancels the timer and releasing it starts a fresh full interval.
 */
package info.zalbebex.pro.ui.compose.util

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import info.zalbebex.pro.mvp.model.entity.Banner
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BannerCarousel(
    dataList: List<Banner>,
    modifier: Modifier = Modifier,
    intervalMillis: Long = 5000L,
    content: @Composable (Banner) -> Unit
) {
    // An empty list renders nothing, which also keeps the modulo operations below from dividing by
    // zero.
    if (dataList.isEmpty()) return

    // Starts at the largest multiple of the list size not above Int.MAX_VALUE / 2, so the first
    // page shown is banner 0 with room to scroll both ways. With 4 banners, 1073741823 % 4 = 3,
    // giving 1073741820, and 1073741820 % 4 = 0.
    val initialPage = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % dataList.size

    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { Int.MAX_VALUE }
    )

    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()

    LaunchedEffect(isDragged) {
        if (isDragged) {
            // While a drag is in progress no timer runs; the effect restarts when isDragged turns
            // false.
            return@LaunchedEffect
        }

        while (true) {
            // The delay comes before each scroll, so the first automatic advance happens one full
            // interval after the start or after a drag ends.
            delay(intervalMillis)
            try {
                // Scroll failures are swallowed so the loop continues; once the effect is
                // cancelled, the next delay stops the loop.
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            } catch (e: Exception) {
                // 忽略滚动异常，继续下一轮轮播
            }
        }
    }

    Box(modifier = modifier) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val actualPosition = page % dataList.size
            // Maps the virtual page to a real banner, e.g. page 1073741825 with 4 banners shows
            // index 1.
            content(dataList[actualPosition])
        }

        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The highlighted dot follows the pager's current page, is drawn 8 dp instead of 6 dp
            // and is fully opaque instead of half-transparent.
            val selectedPage = pagerState.currentPage % dataList.size
            repeat(dataList.size) { iteration ->
                val isSelected = selectedPage == iteration
                Box(
                    modifier = Modifier
                        .size(if (isSelected) 8.dp else 6.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) Color.White else Color.White.copy(alpha = 0.5f))
                )
            }
        }
    }
}

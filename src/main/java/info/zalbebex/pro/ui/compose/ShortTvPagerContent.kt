/*
 * Renders one pager page of short-TV results. Without an active search the cache key is the page's
 * keyword, and with one it is built from the page's pair and the input text. While the page is
 * current and itemsByKeyword has nothing for that key, the view model loads it before
 * ShortTvListContent shows the key.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.theme.MyTheme
import kotlin.Pair

@Composable
fun PagerScope.ShortTvPagerContent(
    page: Int,
    pagerState: PagerState,
    keywords: List<String>,
    model: ShortTvViewModel,
    keywordPairs: List<Pair<String, String>>,
    searchState: MutableState<Boolean>,
    inputState: MutableState<String>,
) {
    val isCurrentPage = pagerState.currentPage == page
    if (!isSearchActive(searchState)) {
        val cacheKey = keywords[page]
        // Reruns when this page gains or loses current status, so only the current page loads.
        LaunchedEffect(isCurrentPage) {
            if (isCurrentPage && model.itemsByKeyword[cacheKey].isNullOrEmpty()) {
                model.loadData(cacheKey)
            }
        }
        ShortTvListContent(viewModel = model, currentKey = cacheKey)
    } else {
        val pair = keywordPairs[page]
        // Example: second "abc" with input "drama" gives "abc&&&drama".
        val cacheKey = "${pair.second}&&&${getInputText(inputState)}"
        // Empty input starts no load and shows a centered "enter a keyword to search" hint
        // instead.
        if (getInputText(inputState).isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "请输入关键词进行搜索",
                    color = MyTheme.colors.hintText
                )
            }
        } else {
            // Keying on cacheKey restarts the effect whenever the input text changes.
            LaunchedEffect(isCurrentPage, cacheKey) {
                if (isCurrentPage && model.itemsByKeyword[cacheKey].isNullOrEmpty()) {
                    model.loadData(cacheKey)
                }
            }
            ShortTvListContent(viewModel = model, currentKey = cacheKey)
        }
    }
}

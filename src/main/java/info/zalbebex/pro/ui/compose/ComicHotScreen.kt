/*
 * Renders a single-column feed of comic entries for the keyword the view model currently holds,
 * and picks a layout for each item kind: section headings, a horizontally scrolling cover strip, a
 * row of seven day tabs, and vertical rows showing cover, title and status. ComicHotScreen reads
 * the items, loading flag and has-more flag from per-keyword maps on the view model and passes
 * them to SmartLazyGrid. The grid's refresh and load-more callbacks call loadData again for the
 * same keyword. Tapping a day tab calls selectTab, and tapping a comic opens its detail through
 * UIHelper. The smaller composables take plain data and click lambdas and keep no state of their
 * own.
 */
package info.zalbebex.pro.ui.compose

import android.app.Activity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.mvp.model.entity.Ranking
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.model.ComicHomeItem
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.compose.viewmodel.ComicHotViewModel
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.UIHelper

@Composable
fun ComicHotScreen(model: ComicHotViewModel = viewModel()) {
    // The context is read once here so the click lambdas below can use it; `as? Activity` yields
    // null when the context is not an Activity, and that null is passed on to UIHelper.
    val context = LocalContext.current

    // 当前分类还没有数据时加载
    LaunchedEffect(Unit) {
        // Keyed on Unit, this effect runs once when the screen enters composition, so a later
        // change of currentKeyword does not restart it.
        val items = model.itemsByKeyword[model.currentKeyword()]
        if (items.isNullOrEmpty()) {
            // The first load passes false for both flags, which sets it apart from the refresh
            // call (false, true) and the load-more call (true) given to the grid below.
            model.loadData(model.currentKeyword(), isLoadMore = false, isRefresh = false)
        }
    }

    // This flag is read from loadingByKeyword. A keyword with no entry counts as false.
    val isLoading = model.loadingByKeyword[model.currentKeyword()] ?: false
    // A keyword with no entry yields an empty list rather than null, so the grid and the animation
    // always get a list.
    val items = model.itemsByKeyword[model.currentKeyword()] ?: emptyList()

    // Remembered outside AnimatedContent, so the grid state is kept when the item list changes,
    // instead of being created fresh for each animated child.
    val listState = rememberLazyGridState()

    // The list itself is the animation target, so any change to it, such as a keyword switch or an
    // appended page, makes the old and new content cross-fade over 300 ms.
    AnimatedContent(
        targetState = items,
        transitionSpec = {
            fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(300))
        },
        label = "comicListAnimation"
    ) { currentItems ->
        SmartLazyGrid(
            items = currentItems,
            isLoading = isLoading,
            isRefreshing = model.loadingState.value,
            isLoadingMore = model.loadMoreState.value,
            hasMore = model.hasMoreByKeyword[model.currentKeyword()] ?: false,
            gridState = listState,
            columns = StaggeredGridCells.Fixed(1),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            onRefresh = { model.loadData(model.currentKeyword(), false, true) },
            onLoadMore = { model.loadData(model.currentKeyword(), true) },
            itemContent = { _, item ->
                when (item) {
                    is ComicHomeItem.Header -> {
                        Text(
                            text = item.title,
                            modifier = Modifier
                                .padding(start = 15.dp, top = 15.dp, bottom = 10.dp),
                            color = MyTheme.colors.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    is ComicHomeItem.HorizontalList -> {
                        // The strip passes the tapped Ranking back, and its title, url and cover
                        // open the detail screen.
                        HorizontalRankList(
                            items = item.items,
                            modifier = Modifier.fillMaxWidth(),
                            onItemClick = {
                                UIHelper.openAnimeDetailWithCover(
                                    context as? Activity,
                                    it.title,
                                    it.url,
                                    it.cover
                                )
                            }
                        )
                    }
                    is ComicHomeItem.WeekTabs -> {
                        // The highlighted tab comes from the item's own selectedIndex, and the
                        // tapped index, from 0 to 6, goes to model.selectTab.
                        WeekTabsView(
                            selectedIndex = item.selectedIndex,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 5.dp),
                            onTabClick = { index ->
                                model.selectTab(index)
                            }
                        )
                    }
                    is ComicHomeItem.Comic -> {
                        // Comic rows open the same detail screen as the strip cards, using the
                        // ranking held by the item.
                        ComicVerticalItem(
                            comic = item.ranking,
                            onClick = {
                                UIHelper.openAnimeDetailWithCover(
                                    context as? Activity,
                                    item.ranking.title,
                                    item.ranking.url,
                                    item.ranking.cover
                                )
                            }
                        )
                    }
                }
            }
        )
    }
}

/**
 * One list row. The clickable modifier comes after padding, so the 12 dp side margins and 5 dp
 * vertical margins are not part of the tap area.
 */
@Composable
fun ComicVerticalItem(
    comic: Ranking,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 5.dp)
            .clickable { onClick() },
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // A fixed 60 by 79 dp cover, so rows keep the same shape whatever the image size.
        Card(
            modifier = Modifier.size(width = 60.dp, height = 79.dp),
            shape = RoundedCornerShape(4.dp),
            colors = CardDefaults.cardColors(
                containerColor = MyTheme.colors.surface
            )
        ) {
            ZalbebexImage(comic.cover, comic.title, modifier = Modifier.fillMaxSize())
        }
        // weight(1f) gives the text column all the width left after the 60 dp cover, so long
        // titles wrap within it.
        Column(modifier = Modifier
            .weight(1f)
            .padding(horizontal = 10.dp)) {
            // The title is capped at two 20 sp lines, and the rest is cut off with an ellipsis.
            Text(
                text = comic.title, fontSize = 16.sp,
                modifier = Modifier.padding(top = 3.dp),
                lineHeight = 20.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MyTheme.colors.onSurface)
            // The status text uses a fixed grey, not a theme color, so it looks the same in every
            // theme.
            Text(text = comic.status,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 5.dp),
                color = Color(0xFF666666)
            )
        }
    }
}

/**
 * One card in the horizontal strip. The column is as wide as its 100 dp cover, so the one-line
 * title is cut off at 100 dp.
 */
@Composable
fun HorizontalComicCard(
    comic: Ranking,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(100.dp)
            .clickable { onClick() },
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier.size(
                width = 100.dp,
                height = 130.dp
            ),
            shape = RoundedCornerShape(6.dp),
        ) {
            ZalbebexImage(comic.cover, comic.title, modifier = Modifier.fillMaxSize())
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = comic.title,
            fontSize = 13.sp,
            color = MyTheme.colors.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun HorizontalRankList(
    items: List<Ranking>,
    modifier: Modifier,
    onItemClick: (Ranking) -> Unit
) {
    // The 12 dp side padding matches the horizontal padding of the vertical rows, so the first
    // card lines up with the row covers below it.
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Items are keyed by url, so each url in the list must be unique, because LazyRow rejects
        // duplicate keys; a null contentType puts all cards in one reuse pool.
        items(
            count = items.size,
            key = { index -> items[index].url },
            contentType = { null }
        ) { index ->
            val comic = items[index]
            HorizontalComicCard(
                comic = comic,
                onClick = { onItemClick(comic) }
            )
        }
    }
}


/**
 * Draws seven fixed labels. The position of a label in the list is the index sent to onTabClick,
 * and a selectedIndex outside 0 to 6 highlights no tab.
 */
@Composable
fun WeekTabsView(
    selectedIndex: Int,
    modifier: Modifier,
    onTabClick: (Int) -> Unit
) {
    val weekdays = listOf("一", "二", "三", "四", "五", "六", "日")
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // With SpaceBetween, the first and last circles touch the row edges and the rest are
        // spread evenly across the width.
        weekdays.forEachIndexed { index, day ->
            val isSelected = index == selectedIndex

            // clip comes before background and clickable, so the highlight fill and the touch
            // ripple both stay inside the 36 dp circle.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(
                        if (isSelected) MyTheme.colors.primary
                        else Color.Transparent
                    )
                    .clickable { onTabClick(index) },
                contentAlignment = Alignment.Center
            ) {
                // A selected tab shows bold white text on the primary color; an unselected tab
                // shows normal onSurface text on a transparent background.
                Text(
                    text = day,
                    fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    color = if (isSelected) Color.White
                    else MyTheme.colors.onSurface
                )
            }
        }
    }
}

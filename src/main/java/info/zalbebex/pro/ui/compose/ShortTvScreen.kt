/*
 * Renders one keyword's short-drama search results as a fixed-column staggered grid and reacts to
 * taps, scrolling and a VIP flag. ShortTvScreen reads the ShortTvViewModel's per-keyword maps
 * under currentKey and hands refresh and load-more back to viewModel.loadData with that same key.
 * Each cell is a ShortTvCard. A nested-scroll hook posts the vertical scroll direction on the
 * EventBus. When vipRequired is set, a prompt bar is drawn over the bottom of the grid.
 */
package info.zalbebex.pro.ui.compose

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity

import com.privenix.core.eventbus.EventBus

import info.zalbebex.pro.mvp.model.entity.ShortTvSearchResult
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.fragment.ShowShortTvFragment2
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper

/**
 * 短剧卡片
 */
@Composable
fun ShortTvCard(
    item: ShortTvSearchResult.Item,
    onClick: () -> Unit
) {
    // The whole column, cover and both text lines, is one click target, so a tap anywhere on the
    // card triggers onClick.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(1.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.Start
    ) {
        // aspectRatio sets height from width: a 130dp-wide card gets a 169dp-tall cover, whatever
        // the image size.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(130f / 169f),
            shape = RoundedCornerShape(4.dp),
            colors = CardDefaults.cardColors(containerColor = MyTheme.colors.surface)
        ) {
            ZalbebexImage(
                model = item.cover,
                url = item.title,
                modifier = Modifier.fillMaxSize()
            )
        }
        // orEmpty turns a null title into an empty line; two lines at most, then an ellipsis.
        Text(
            text = item.title.orEmpty(),
            modifier = Modifier
                .padding(top = 7.dp),
            color = MyTheme.colors.titleColor,
            fontSize = 14.sp,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        Text(
            text = item.type.orEmpty(),
            modifier = Modifier.padding(top = 2.dp, end = 2.dp),
            color = MyTheme.colors.subtitleColor,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * 短剧屏幕（使用SmartLazyGrid）
 */
@Composable
fun ShortTvScreen(viewModel: ShortTvViewModel, currentKey: String) {
    val context = LocalContext.current
    // The width is compared in dp, so a 411dp phone gets 3 columns and anything wider than 600dp
    // gets 5.
    val isLargeScreen = LocalConfiguration.current.screenWidthDp.dp > 600.dp
    val columns = if (isLargeScreen) 5 else 3

    // remember has no keys, so one connection object lasts for the life of this composition
    // instead of being rebuilt on each recomposition.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Only scrolls that the grid actually consumed vertically are reported; a zero y,
                // as with purely horizontal drags, posts nothing.
                if (consumed.y != 0f) {
                    // 广播滚动方向：consumed.y > 0f 时为 true
                    EventBus.getDefault().post(consumed.y > 0f, "ON_SCROLLED")
                }
                // The default returns a zero offset, so this hook only observes and passes nothing
                // extra up to parent scroll containers.
                return super.onPostScroll(consumed, available, source)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(nestedScrollConnection),
        contentAlignment = Alignment.TopStart
    ) {
        // Missing map entries fall back to an empty list, not loading and no error, while hasMore
        // defaults to true so a keyword not yet in the maps still allows load-more.
        SmartLazyGrid(
            items = viewModel.itemsByKeyword[currentKey] ?: emptyList(),
            onRefresh = { viewModel.loadData(currentKey, isRefresh = true) },
            isRefreshing = viewModel.loadingState.value,
            isLoadingMore = viewModel.loadMoreState.value,
            isLoading = viewModel.loadingByKeyword[currentKey] ?: false,
            hasMore = viewModel.hasMoreByKeyword[currentKey] ?: true,
            isError = viewModel.errorByKeyword[currentKey] ?: false,
            onLoadMore = { viewModel.loadData(currentKey, isLoadMore = true) },
            columns = StaggeredGridCells.Fixed(columns),
            contentPadding = PaddingValues(8.dp),
        ) { index, item ->
            ShortTvCard(
                item = item,
                onClick = {
                    val type = viewModel.type
                    if (EmptyUtil.isEmpty(type) || type.contains("tv")) {
                        // Taken when EmptyUtil.isEmpty reports the view model's type empty or the
                        // type contains "tv": the link opens in a dialog fragment tagged
                        // "show_tv", shown on the hosting FragmentActivity.
                        val frag =
                            ShowShortTvFragment2.newInstance(item.link)
                        frag.show(
                            (context as FragmentActivity).supportFragmentManager,
                            "show_tv"
                        )
                    } else {
                        // Any other type opens the detail page, passing the title, link and cover.
                        UIHelper.openAnimeDetailWithCover(
                            context as Activity,
                            item.title,
                            item.link,
                            item.cover
                        )
                    }
                }
            )
        }

        // VIP 提示浮层
        if (viewModel.vipRequired.value) {
            // Declared after the grid in the same Box, so it draws above it at the bottom edge;
            // background and clickable come before padding, so the padded area is both tinted and
            // tappable.
            Box(modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .background(MyTheme.colors.primary.copy(alpha = 0.8f))
                .clickable {
                    // The warning toast is shown first, then the pay page is opened with the same
                    // context.
                    ToastComponent.showWarn("抱歉, 该功能暂为会员功能, 请激活后查看所有漫画数据!")
                    UIHelper.openPayPage(context)
                }
                .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center) {
                Text(
                    text = "点击查看所有漫画 (VIP专属)",
                    color = MyTheme.colors.onPrimary,
                    fontSize = 14.sp,
                )
            }
        }
    }
}

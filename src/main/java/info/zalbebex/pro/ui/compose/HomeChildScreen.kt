/*
 * Renders one home tab as a grid of module titles and anime cards, backed by a ViewModel kept per
 * tab type. Data loads when the tab is auto-loaded while empty, on pull-to-refresh, and silently
 * on resume for two tab types when caching and login allow. Loaded banners go back to the caller
 * through onBannersLoaded.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chad.library.adapter.base.entity.MultiItemEntity
import info.zalbebex.pro.AnimeConfig
import info.zalbebex.pro.mvp.model.entity.Anime
import info.zalbebex.pro.mvp.model.entity.Banner
import info.zalbebex.pro.mvp.model.entity.HomeModuleTitle
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.viewmodel.HomeChildViewModel
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.cache.UserCache

@Composable
fun HomeChildScreen(
    type: String,
    headerPaddingProvider: () -> PaddingValues,
    connection: NestedScrollConnection? = null,
    autoLoad: Boolean,
    onAnimeClick: (Anime) -> Unit,
    onTitleClick: (HomeModuleTitle) -> Unit,
    onBannersLoaded: (List<Banner>) -> Unit,
) {
    // Keying by type gives each tab its own ViewModel, so tabs never share items or loading state.
    val vm: HomeChildViewModel = viewModel(key = type)

    // Re-runs whenever autoLoad changes, but loads only while items are empty, so going back to a
    // filled tab does not reload it.
    LaunchedEffect(autoLoad) {
        if (autoLoad && vm.items.value.isEmpty()) {
            vm.loadData(type)
        }
    }
    // 切回前台时：已有数据、类型为 😊 或 COMIC_MINE、已开缓存且已登录，才静默拉一次最新数据。
    // 初次进入走上面的 autoLoad 链路，本 effect 因 items 为空直接 skip。
    val currentAutoLoad by rememberUpdatedState(autoLoad)
    // The constant key starts this effect once, and every resume runs the check again;
    // currentAutoLoad lets the check read the latest autoLoad without restarting the effect.
    LifecycleResumeEffect(true) {
        if (currentAutoLoad && vm.items.value.isNotEmpty() &&
            (type == "\uD83D\uDE0A" || type == "COMIC_MINE") &&
            AnimeConfig.cacheEnabled && UserCache.isLoggedIn()
        ) {
            vm.loadData(type)
        }
        onPauseOrDispose {}
    }
    // Keyed on the banner list itself, so the callback fires once for each new non-empty list and
    // never for an empty one.
    LaunchedEffect(vm.banners.value) {
        if (vm.banners.value.isNotEmpty()) onBannersLoaded(vm.banners.value)
    }

    // 平板按屏宽自适应列数
    val configuration = LocalConfiguration.current
    // A 600dp width gives 7 columns, while a 411dp phone gets 3.
    val columnCount = if (configuration.screenWidthDp >= 600) 7 else 3
    val gridState = rememberLazyGridState()

    // Remembered per columnCount so the lambda stays the same object across recompositions. Titles
    // take every column, so each module starts on its own full-width row.
    val spanFor = remember(columnCount) {
        { _: Int, item: MultiItemEntity -> if (item is HomeModuleTitle) columnCount else 1 }
    }

    // The loading and error states are full-screen only while there are no items. A failed refresh
    // over existing data keeps the grid visible.
    SmartLazyGrid(
        items = vm.items.value,
        isLoading = vm.loading.value && vm.items.value.isEmpty(),
        isRefreshing = vm.refreshing.value,
        isLoadingMore = false,
        isError = vm.loadFailed.value && vm.items.value.isEmpty(),
        errorMessage = vm.error.value?.message,
        connection = connection,
        onRefresh = { vm.loadData(type, isRefresh = true) },
        gridState = gridState,
        columns = StaggeredGridCells.Fixed(columnCount),
        spanFor = spanFor,
        header = {
            // 顶部留白高度取自 headerPaddingProvider 的顶部内边距
            Spacer(
                Modifier.fillMaxWidth()
                    .height(headerPaddingProvider().calculateTopPadding())
            )
        },
        itemContent = { _, gridItem ->
            when (gridItem) {
                is HomeModuleTitle -> ModuleTitleItem(gridItem) { onTitleClick(gridItem) }
                is Anime -> AnimeGridItem(gridItem) { onAnimeClick(gridItem) }
                else -> {}
            }
        },
    )
}

@Composable
fun ModuleTitleItem(item: HomeModuleTitle, onClick: () -> Unit) {
    val textColor = MyTheme.colors.textPrimary
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null title shows as empty text. Weight 1f lets the title fill the row and pushes the
        // right text to the end.
        Text(
            text = item.title ?: "", color = textColor, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
        )
        val rightText = item.rightText
        // The right text appears only when it is non-null and non-empty.
        if (!rightText.isNullOrEmpty()) {
            val rightColor = MyTheme.colors.onSurfaceVariant
            Text(text = item.rightText!!, color = rightColor, fontSize = 13.sp)
        }
    }
}

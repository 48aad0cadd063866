/*
 * Shows a staggered grid of images held by ImageHomeViewModel, turning its collected uiState into
 * the loading, refresh, load-more and error flags that SmartLazyGrid takes. A keyed effect starts
 * the first refresh only when auto-loading is on and no items are held yet. Tapping a card calls
 * setUseScore(true) on the item and then opens a preview fragment on the given activity. Tapping
 * the header toggles the sort mode through the view model. Each card takes its height from the
 * image's width-to-height ratio.
 */
package info.zalbebex.pro.ui.compose

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.mvp.model.entity.ImageData
import info.zalbebex.pro.ui.compose.base.ListType
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.compose.viewmodel.ImageHomeViewModel
import info.zalbebex.pro.ui.compose.viewmodel.ImageUiState
import info.zalbebex.pro.ui.fragment.PreviewImageFragment
import info.zalbebex.pro.ui.theme.MyTheme

@Composable
fun ImageHomeScreen(
    activity: FragmentActivity,
    autoLoad: Boolean,
    headerPaddingProvider: () -> PaddingValues,
    connection: NestedScrollConnection? = null
) {
    // checkNotNull throws IllegalStateException with this message when no owner is provided. The
    // view model is scoped to that owner, so it outlives recompositions of this screen.
    val viewModel: ImageHomeViewModel = viewModel(viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    })
    val uiState by viewModel.uiState.collectAsState()
    // Portrait gets 2 columns, and any other orientation gets 4.
    val gridCellsCount = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 4
    val staggeredGridState: LazyStaggeredGridState = rememberLazyStaggeredGridState()

    // The effect restarts whenever autoLoad changes. It reads uiState.value directly, so it sees
    // the latest list at launch. It skips the fetch when the view model already holds items, for
    // example on re-entering composition.
    LaunchedEffect(autoLoad) {
        if (autoLoad && viewModel.uiState.value.items.isEmpty()) {
            viewModel.refresh()
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(MyTheme.colors.background), contentAlignment = Alignment.TopStart) {
        // The loading and error flags count only while the list is empty, so items already loaded
        // stay visible during a reload or after a failed one.
        SmartLazyGrid(
            items = uiState.items,
            listType = ListType.STAGGERED_GRID,
            isLoading = uiState.isFirstLoading && uiState.items.isEmpty(),
            isRefreshing = uiState.isRefreshing,
            isLoadingMore = uiState.isLoadingMore,
            isError = uiState.isError && uiState.items.isEmpty(),
            connection = connection,
            onRefresh = { viewModel.loadImages(true) },
            onLoadMore = { viewModel.loadMore() },
            staggeredGridState = staggeredGridState,
            columns = StaggeredGridCells.Fixed(gridCellsCount),
            itemContent = { index, item ->
                val data = uiState.items[index]
                ImageWaterfallCard(data) {
                    // The flag is set on the same object that is passed to the fragment, before
                    // the fragment is created.
                    data.setUseScore(true)
                    PreviewImageFragment.newInstance(data).showIn(activity)
                }
            },
            header = {
                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .height(headerPaddingProvider().calculateTopPadding()))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { viewModel.switchMode() }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The label reflects the current mode: showType 0 shows one label, and any
                    // other value shows the other.
                    Text(
                        text = if (uiState.showType == 0) "按更新时间排序" else "随机排序",
                        color = MyTheme.colors.textPrimary,
                        fontSize = 15.sp,
                    )
                }
            }
        )
    }
}

@Composable
fun ImageWaterfallCard(item: ImageData, onClick: () -> Unit) {
    val context = LocalContext.current
    // The ratio is recomputed only when w or h changes. For example, w=600 and h=900 give 0.667,
    // so the card is 1.5 times as tall as it is wide. A fixed fallback is used when either side is
    // zero or negative.
    val ratio = remember(item.w, item.h) {
        if (item.w > 0 && item.h > 0) item.w.toFloat() / item.h else 1.4992504f
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(ratio)
            .clickable { onClick() },
        shape = RoundedCornerShape(3.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
        colors = CardDefaults.cardColors(containerColor = MyTheme.colors.background)
    ) {
        // The small URL is the only source passed in, and Crop fills the card's fixed aspect box
        // without leaving gaps.
        ZalbebexImage(
            model = item.smallUrl,
            url = null,
            modifier = Modifier.fillMaxSize(),
            scale = ContentScale.Crop
        )
    }
}

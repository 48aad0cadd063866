/*
 * Shows category tabs above a horizontal pager with one CategoryScreen per category name, and
 * stores the selected category in CategoryCache. The starting page comes from the cached category,
 * and every page change writes the new name back. A clicked item goes one of three ways. Items
 * with type -1 show a toast and have their link copied and opened. Items on the 聚搜 page open
 * SearchActivity with the item title. All other items open through UIHelper.openAnimeDetail. A
 * hint dialog is composed on top, driven by AppConfigCache.
 */
package info.zalbebex.pro.ui.compose

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import info.zalbebex.pro.Constants
import info.zalbebex.pro.ui.activity.SearchActivity
import info.zalbebex.pro.ui.compose.util.SmartPagerTabRow
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.CategoryCache

@Composable
fun CategoryHintDialog() {
    // rememberSaveable keeps a dismissal across configuration changes, and AppConfigCache is read
    // only for the first composition.
    var showHint by rememberSaveable { mutableStateOf(AppConfigCache.isCategoryHint()) }
    if (showHint) {
        val onSurface = MyTheme.colors.dialogBackground
        // onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog
        // open; only the two buttons set showHint to false.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { showHint = false }) {
                    Text("知道了")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showHint = false
                    AppConfigCache.resetCategoryHint()
                }) {
                    // Unlike the confirm button, this button also calls
                    // AppConfigCache.resetCategoryHint() besides hiding the dialog.
                    Text("不再提示")
                }
            },
            title = { Text("提示") },
            text = { Text("左右滑动可切换分类") },
            containerColor = onSurface
        )
    }
}

@Composable
fun CategoryParentScreen() {
    val activity = LocalContext.current as? FragmentActivity

    // The list order fixes each page index and the name saved to the cache. The names also serve
    // as pager keys, so they must stay unique.
    val categoryItems = listOf("默认", "聚搜", "鹿漫", "JK", "樱花", "嘻哩哩", "影视")
    val categoryType = CategoryCache.getCategoryType() ?: "默认"
    // If the cache holds "JK", indexOf returns 3. A null value falls back to "默认" at index 0, and
    // an unknown name gets -1, which takeIf also turns into 0.
    val initialPage =
        categoryItems.indexOf(categoryType).takeIf { it >= 0 }
            ?: 0
    val pagerState =
        rememberPagerState(
            initialPage = initialPage,
            initialPageOffsetFraction = 0f,
            pageCount = { categoryItems.size }
        )

    // This effect also runs on first composition, so an unknown cached name is overwritten with
    // "默认" straight away.
    LaunchedEffect(pagerState.currentPage) {
        CategoryCache.setCategoryType(categoryItems[pagerState.currentPage])
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only this tab container takes the system bar padding, so its surface background extends
        // under the status bar while the tabs sit below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MyTheme.colors.surface)
                .systemBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SmartPagerTabRow(
                pagerState = pagerState,
                titles = categoryItems,
                containerColor = Color.Transparent
            )
        }

        // weight(1F) gives the pager the height left under the tabs. Each page receives true only
        // once the pager has settled on it, not while it is scrolling past.
        HorizontalPager(
            state = pagerState,
            key = { index -> categoryItems[index] },
            modifier = Modifier
                .weight(1F)
        ) { page ->
            CategoryScreen(categoryItems[page], pagerState.settledPage == page) { item ->
                if (item.type == -1) {
                    // 更新err提醒
                    ToastComponent.showSuccess("请先卸载旧版本后再进行安装！")
                    UIHelper.copyToClipboard(item.link)
                    UIHelper.openFileWithMimeType(
                        item.link,
                        "请在浏览器中打开【${Constants.userToken}】"
                    )
                } else if (categoryItems[page] == "聚搜") {
                    // 如果是聚搜：用标题作为搜索关键字
                    Intent(
                        activity,
                        SearchActivity::class.java
                    ).apply {
                        // The search keyword is passed under the extra key "searchKey". The !!
                        // means this branch needs the context to be a FragmentActivity and throws
                        // otherwise.
                        putExtra("searchKey", item.title)
                    }.also { i ->
                        activity!!.startActivity(i)
                    }
                } else {
                    // activity is passed as-is here and may be null if the context is not a
                    // FragmentActivity.
                    UIHelper.openAnimeDetail(
                        activity,
                        item.title,
                        item.link
                    )
                }
            }
        }
    }

    CategoryHintDialog()
}

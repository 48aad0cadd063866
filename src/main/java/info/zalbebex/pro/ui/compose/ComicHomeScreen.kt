/*
 * Builds the comic home screen: a top bar with a search field and collection and history entries,
 * a tab row, and a horizontal pager with one page per tab in the view model's `tabs` list. The
 * pager state is the shared piece: it starts at the page index stored in `ComicSettingCache`, and
 * it writes every page change back there. It drives both the tab row and the pager. Each page
 * picks its content by the tab's key: a fixed hot screen, a personal feed, or a per-key
 * short-video list that loads only once its page becomes current.
 */
package info.zalbebex.pro.ui.compose

import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import info.zalbebex.pro.R
import info.zalbebex.pro.ui.activity.CollectionActivity
import info.zalbebex.pro.ui.activity.HistoryActivity
import info.zalbebex.pro.ui.activity.SearchActivity
import info.zalbebex.pro.ui.compose.model.ComicHomeViewModel
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.compose.util.SmartPagerTabRow
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.cache.ComicSettingCache
import info.zalbebex.pro.util.cache.UserCache

@Composable
fun ComicHomeScreen(vm: ComicHomeViewModel = viewModel()) {
    val context = LocalContext.current
    val tabs = vm.tabs
    
    // The restored index becomes the pager's initial page. The page count is a lambda, so the
    // pager reads `tabs.size` whenever it needs the count rather than fixing it once.
    val savedIdx = ComicSettingCache.getHomePage()
    val pagerState = rememberPagerState(initialPage = savedIdx, pageCount = { tabs.size })
    val scope = rememberCoroutineScope()
    // Saves the page the pager settles on.
    LaunchedEffect(pagerState.currentPage) { ComicSettingCache.setHomePage(pagerState.currentPage) }

    // Only the top inset from the Scaffold is applied to the pager, so content reaches the bottom
    // edge.
    Scaffold(
        topBar = {
            Column(Modifier.fillMaxWidth().background(MyTheme.colors.background).statusBarsPadding()) {
                // The search entry always opens search. The collection and history entries first
                // check `UserCache.isLoggedIn()` and open the login page instead when it is false.
                ComicTopAppBar(
                    onSearchClick = { 
                        val intent = Intent(context, SearchActivity::class.java).apply { putExtra("isComics", true) }
                        context.startActivity(intent)
                        (context as? android.app.Activity)?.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                    },
                    onCollectionClick = {
                        if (UserCache.isLoggedIn()) {
                            val intent = Intent(context, CollectionActivity::class.java).apply { putExtra("isComics", true) }
                            context.startActivity(intent)
                        } else {
                            UIHelper.openLoginPage(context)
                        }
                    },
                    onHistoryClick = {
                        if (UserCache.isLoggedIn()) {
                            val intent = Intent(context, HistoryActivity::class.java).apply { putExtra("isComic", true) }
                            context.startActivity(intent)
                        } else {
                            UIHelper.openLoginPage(context)
                        }
                    }
                )

                // The titles are mapped from `tabs` in list order, so tab index N and pager page N
                // refer to the same tab.
                SmartPagerTabRow(
                    pagerState = pagerState,
                    titles = tabs.map { it.title },
                    containerColor = Color.Transparent
                )
            }
        }
    ) { paddings ->
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize().padding(top = paddings.calculateTopPadding())
        ) { page ->
            val tabInfo = tabs[page]
            // The pager can compose pages other than the current one, for example the neighbour
            // that slides in during a swipe. This flag is what keeps loading limited to the page
            // the pager reports as current.
            val isCurrentPage = pagerState.currentPage == page

            // The branches are checked in order: the fixed hot key, then "COMIC_MINE", then every
            // other key, which falls through to the short-video branch.
            if (tabInfo.key == "精选") {
                ComicHotScreen()
            } else if (tabInfo.key == "COMIC_MINE") {
                // Loading is tied to `autoLoad`, so this feed is told to load only while its page
                // is current. The header padding is always zero.
                HomeChildScreen(
                    type = tabInfo.key,
                    headerPaddingProvider = { PaddingValues(0.dp) },
                    autoLoad = isCurrentPage,
                    onAnimeClick = { anime ->
                        if (anime.tags == "his") {
                            // Items tagged "his" open the play detail with the saved watch
                            // position. Items tagged "coll" open the detail with cover and history
                            // only when `update` is non-empty. Every other item opens the plain
                            // detail page.
                            UIHelper.openPlayDetailWithCover(context as android.app.Activity, anime.title, anime.img, anime.watch, anime.link)
                        } else if (anime.tags == "coll") {
                            if (EmptyUtil.isNotEmpty(anime.update)) {
                                UIHelper.openAnimeDetailWithCoverAndHistory(context as android.app.Activity, anime.title, anime.link, anime.update, anime.latestPlayUrl, anime.img)
                            } else {
                                UIHelper.openAnimeDetail(context as android.app.Activity, anime.title, anime.link)
                            }
                        } else {
                            UIHelper.openAnimeDetail(context as android.app.Activity, anime.title, anime.link)
                        }
                    },
                    onTitleClick = { moduleTitle ->
                        if (UserCache.isLoggedIn()) {
                            // Only a `moreLink` of exactly "collection" opens the collection list.
                            // Any other value, including null, opens history.
                            if (moduleTitle.moreLink == "collection") {
                                val intent = Intent(context, CollectionActivity::class.java).apply { putExtra("isComics", true) }
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, HistoryActivity::class.java).apply { putExtra("isComic", true) }
                                context.startActivity(intent)
                            }
                        } else {
                            UIHelper.openLoginPage(context)
                        }
                    },
                    onBannersLoaded = {}
                )
            } else {
                // Keying the view model by the tab key gives each tab its own `ShortTvViewModel`.
                // The same key returns the same instance on later compositions, so loaded items
                // survive swiping away and back.
                val tvVm: ShortTvViewModel = viewModel(key = tabInfo.key)
                
                // The effect restarts whenever `isCurrentPage` flips, but it acts only when the
                // flag is true. Becoming current always re-applies the tab's filter. Data is
                // requested only when nothing is stored under this key, so a null or empty list
                // triggers `loadData`, while returning to a tab that already has items sends no
                // request.
                LaunchedEffect(isCurrentPage) {
                    if (isCurrentPage) {
                        tvVm.filter = tabInfo.filter
                        val items = tvVm.itemsByKeyword[tabInfo.key]
                        if (items.isNullOrEmpty()) {
                            tvVm.loadData(tabInfo.key)
                        }
                    }
                }
                
                // `currentKey` tells the shared screen which keyword's items to show from the
                // per-tab view model.
                ShortTvScreen(viewModel = tvVm, currentKey = tabInfo.key)
            }
        }
    }
}

/**
 * 顶部搜索栏与右侧功能项
 */
@Composable
private fun ComicTopAppBar(
    onSearchClick: () -> Unit,
    onCollectionClick: () -> Unit,
    onHistoryClick: () -> Unit
) {
    // The bar is 56dp tall with 10dp of top padding. The search field takes weight 1, so it fills
    // whatever width the two fixed-size action entries leave.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(start = 15.dp, top = 10.dp, end = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 搜索框
        Row(
            modifier = Modifier
                .weight(1f)
                .height(36.dp)
                .clip(RoundedCornerShape(50))
                .background(Color.White.copy(alpha = 0.2f))
                .clickable { onSearchClick() }
                .padding(horizontal = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The pill is clipped before the background and the click handler, so both the tint
            // and the touch ripple follow the rounded shape. The horizontal padding comes after
            // `clickable`, so it sits inside the touch area.
            Icon(
                painter = painterResource(R.drawable.search),
                contentDescription = "Search",
                modifier = Modifier.size(15.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                text = "搜索漫画",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // 右侧功能入口
        TopBarAction(R.drawable.collection, "收藏", onCollectionClick)
        // Both actions share `TopBarAction`, so their size, tint and layout change together.
        TopBarAction(R.drawable.history, "历史", onHistoryClick)
    }
}

/**
 * Draws an icon over a small label in one clickable column. The label also serves as the icon's
 * content description.
 */
@Composable
private fun TopBarAction(icon: Int, label: String, onClick: () -> Unit) {
    // `clickable` comes before `padding`, so the 10dp on each side belongs to the touch target,
    // not only the visible icon and text.
    Column(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = 10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = label,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Text(
            text = label,
            color = Color.White,
            fontSize = 10.sp
        )
    }
}

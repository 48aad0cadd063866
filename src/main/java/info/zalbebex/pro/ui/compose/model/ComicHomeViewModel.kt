package info.zalbebex.pro.ui.compose.model

import androidx.lifecycle.ViewModel
import info.zalbebex.pro.mvp.model.entity.MineItemType

/**
 * Tabs of the comic home: "精选" (hot list), "COMIC_MINE" (own collection and history), then comic
 * category tabs loaded as short-video keywords with the comic source as filter.
 */
class ComicHomeViewModel : ViewModel() {

    /** key selects the page; filter is the source type handed to the tab's ShortTvViewModel. */
    data class Tab(val title: String, val key: String, val filter: String = "")

    val tabs: List<Tab> = listOf(
        Tab("精选", "精选"),
        Tab("我的", "COMIC_MINE"),
        Tab("推荐", "推荐", MineItemType.fq_comics.name),
        Tab("热血", "热血", MineItemType.fq_comics.name),
        Tab("奇幻", "奇幻", MineItemType.fq_comics.name),
        Tab("搞笑", "搞笑", MineItemType.fq_comics.name),
    )
}

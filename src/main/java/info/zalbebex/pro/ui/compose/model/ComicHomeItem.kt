package info.zalbebex.pro.ui.compose.model

import info.zalbebex.pro.mvp.model.entity.Ranking

/** One row of the comic "精选" list. */
sealed class ComicHomeItem {
    data class Header(val title: String) : ComicHomeItem()
    data class HorizontalList(val items: List<Ranking>) : ComicHomeItem()
    data class WeekTabs(val selectedIndex: Int) : ComicHomeItem()
    data class Comic(val ranking: Ranking) : ComicHomeItem()
}

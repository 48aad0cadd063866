package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.mvp.model.entity.Banner
import info.zalbebex.pro.util.cache.SourceCache

/** State of the home tab: banners, the selected source page and the source pages ("漫图" included). */
data class HomeUIState(
    val banners: MutableList<Banner> = mutableListOf(),
    val index: Int = 0,
    val tabs: List<String> = SourceCache.getHomeItems(),
)

package info.zalbebex.pro.ui.compose.viewmodel

import info.zalbebex.pro.mvp.model.entity.Ranking

/** A row of the anime ranking: an entry, or the member footer at the end of a short list. */
sealed class RankingItemWrapper {
    data class Item(val ranking: Ranking) : RankingItemWrapper()
    object Footer : RankingItemWrapper()
}

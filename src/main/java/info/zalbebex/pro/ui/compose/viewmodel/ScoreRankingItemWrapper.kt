package info.zalbebex.pro.ui.compose.viewmodel

import info.zalbebex.pro.mvp.model.entity.ScoreRanking

/** A row of the score ranking: an entry with its place (from 0), or the footer with the total. */
sealed class ScoreRankingItemWrapper {
    data class Item(val index: Int, val result: ScoreRanking) : ScoreRankingItemWrapper()
    data class Footer(val total: String) : ScoreRankingItemWrapper()
}

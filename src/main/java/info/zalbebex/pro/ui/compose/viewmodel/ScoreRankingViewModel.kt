/*
 * Keeps one ScoreTabState per ranking type in a map exposed as a StateFlow, so each tab loads and
 * fails on its own. fetchData picks the service call from the type string. Its observer turns the
 * result into indexed items plus an optional footer and writes them back through updateTab.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import androidx.lifecycle.ViewModel
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.ScoreRankingService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.mvp.model.entity.ScoreRankingResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScoreRankingViewModel : ViewModel() {
    private val _tabStates =
        MutableStateFlow<Map<String, ScoreTabState>>(emptyMap())
    val tabStates: StateFlow<Map<String, ScoreTabState>> = _tabStates.asStateFlow()

    /**
     * Copies the map, applies the change to that type's state (a default state if the type is
     * absent) and publishes the new map, so collectors get a fresh value rather than a mutated
     * one.
     */
    private fun updateTab(type: String, update: ScoreTabState.() -> ScoreTabState) {
        val current = _tabStates.value.toMutableMap()
        val state = current[type] ?: ScoreTabState()
        current[type] = update(state)
        _tabStates.value = current
    }

    fun fetchData(type: String) {
        val state = _tabStates.value[type]
        // A second request for a type that is still loading is ignored; other types are
        // unaffected.
        if (state?.isLoading == true) return
        updateTab(type) { copy(isLoading = true, isError = false) }
        val call = UseCase.get(ScoreRankingService::class.java).let {
            // Any type other than "SIGN" or "SCORE" falls through to the play ranking.
            when (type) {
                "SIGN" -> it.getSignRanking()
                "SCORE" -> it.getScoreRanking()
                else -> it.getPlayRanking()
            }
        }
        call.subscribe(object : BaseObserve<ScoreRankingResult>() {
            override fun onNext(data: ScoreRankingResult) {
                val items = mutableListOf<ScoreRankingItemWrapper>()
                data.results?.forEachIndexed { index, result ->
                    items.add(ScoreRankingItemWrapper.Item(index, result))
                }
                if (!data.total.isNullOrEmpty()) {
                    items.add(ScoreRankingItemWrapper.Footer(data.total))
                }
                updateTab(type) { copy(isLoading = false, dataList = items) }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // dataList is left as it was, so rows from an earlier success stay visible
                // alongside the error flag.
                updateTab(type) { copy(isLoading = false, isError = true) }
            }
        })
    }
}

/*
 * Loads ranking lists per tab type and exposes them as one StateFlow map keyed by type. fetchData
 * marks the tab loading, subscribes to AnimeService.fetchRanking, and writes the outcome back
 * through updateTabState, which starts an unseen type from a default entry.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import androidx.lifecycle.ViewModel
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.AnimeService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.mvp.model.entity.Ranking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class RankingViewModel : ViewModel() {

    private val _tabStates = MutableStateFlow<Map<String, RankingTabState>>(emptyMap())
    val tabStates = _tabStates.asStateFlow()

    /**
     * Builds a new map instead of mutating the current one, so the StateFlow receives a different
     * value and the map already held by collectors stays unchanged.
     */
    private fun updateTabState(type: String, updateAction: (RankingTabState) -> RankingTabState) {
        val currentMap = _tabStates.value.toMutableMap()
        val currentState = currentMap[type] ?: RankingTabState()
        currentMap[type] = updateAction(currentState)
        _tabStates.value = currentMap
    }

    fun fetchData(type: String) {
        val currentState = _tabStates.value[type]
        // Skips a second request for a type whose request is still running; finished or errored
        // tabs can fetch again.
        if (currentState?.isLoading == true) return
        updateTabState(type) { it.copy(isLoading = true, isError = false) }

        UseCase.get(AnimeService::class.java).fetchRanking(type)
            .subscribe(object : BaseObserve<List<Ranking>>() {
                override fun onNext(data: List<Ranking>) {
                    val newList = mutableListOf<RankingItemWrapper>().apply {
                        addAll(data.map { RankingItemWrapper.Item(it) })
                        // A footer row is appended only for 30 or fewer items: 25 rankings give 26
                        // rows, 31 rankings give 31.
                        if (data.size <= 30) add(RankingItemWrapper.Footer)
                    }

                    updateTabState(type) {
                        it.copy(
                            isLoading = false,
                            isError = false,
                            dataList = newList
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    updateTabState(type) { it.copy(isLoading = false, isError = true) }
                }
            })
    }
}

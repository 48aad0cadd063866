/*
 * Holds the weekly schedule screen state in one StateFlow and fetches it from HomeService for the
 * selected type. At construction, the type is restored from SourceCache, or set to a fixed default
 * when nothing is saved. changeType persists a new type, closes the source dialog and reloads.
 * Each load sets isLoading first; the observer then stores the returned day lists, or clears only
 * the flag on error.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import androidx.lifecycle.ViewModel
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.HomeService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.mvp.model.entity.WeekUpdate
import info.zalbebex.pro.util.cache.SourceCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScheduleViewModel : ViewModel() {
    private val _state = MutableStateFlow(ScheduleUiState())
    val state: StateFlow<ScheduleUiState> = _state.asStateFlow()


    init {
        val savedType = SourceCache.getScheduleType()
        _state.value = _state.value.copy(currentType = if (savedType.isNullOrEmpty()) "超清" else savedType)
        loadSchedule()
    }

    fun loadSchedule() {
        _state.value = _state.value.copy(isLoading = true)
        val type = _state.value.currentType

        UseCase.get(HomeService::class.java)
            .getWeekUpdates(type)
            .subscribe(object : BaseObserve<List<List<WeekUpdate>>>() {
                override fun onNext(data: List<List<WeekUpdate>>) {
                    // A response for a type the user has since switched away from is dropped, so
                    // an older, slower request cannot overwrite the newer schedule.
                    if (_state.value.currentType != type) return
                    _state.value = _state.value.copy(isLoading = false, scheduleData = data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    _state.value = _state.value.copy(isLoading = false)
                }
            })
    }

    fun setError(error: Boolean) {
        _state.value = _state.value.copy(showSourceDialog = error)
    }

    fun changeType(newType: String) {
        SourceCache.setScheduleType(newType)
        _state.value = _state.value.copy(currentType = newType, showSourceDialog = false)
        loadSchedule()
    }
}

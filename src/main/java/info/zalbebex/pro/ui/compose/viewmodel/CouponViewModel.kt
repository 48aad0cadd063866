package info.zalbebex.pro.ui.compose.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.mvp.model.entity.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Entries of the "看看" page, read from the server's mine items. */
class CouponViewModel : ViewModel() {

    data class CouponUiState(
        val items: List<AppConfig.MineItem> = emptyList(),
        val isRefreshing: Boolean = false,
        val isLoadingMore: Boolean = false,
        val noMoreData: Boolean = false,
    )

    private val _uiState = MutableStateFlow(CouponUiState())
    val uiState: StateFlow<CouponUiState> = _uiState.asStateFlow()

    init {
        loadData(false)
    }

    /**
     * The server sends the whole list at once, so a refresh replaces it and a load-more only marks
     * the end.
     */
    fun loadData(isLoadMore: Boolean) {
        if (isLoadMore) {
            _uiState.update { it.copy(noMoreData = true) }
            return
        }
        if (_uiState.value.isRefreshing) return
        _uiState.update { it.copy(isRefreshing = true) }
        viewModelScope.launch {
            try {
                val items = withContext(Dispatchers.IO) {
                    UseCase.get(ConfigService::class.java).getMineItems()
                }
                _uiState.update { it.copy(items = items, isRefreshing = false, noMoreData = true) }
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.update { it.copy(isRefreshing = false) }
            }
        }
    }
}

package info.zalbebex.pro.ui.compose.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import info.zalbebex.pro.mvp.model.entity.Banner
import info.zalbebex.pro.ui.compose.HomeUIState
import info.zalbebex.pro.util.cache.AppConfigCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    private val mutableUiState = MutableStateFlow(HomeUIState())
    val uiState = mutableUiState.asStateFlow()

    init {
        // Loads the cached config once per instance, off the main thread. A null config or null
        // ads gives an empty banner list.
        viewModelScope.launch(Dispatchers.IO) {
            val appConfig = AppConfigCache.loadAppConfig()
            updateBanners(appConfig?.ads)
        }
    }

    fun updateBanners(banner: List<Banner>?) {
        // Copies into a new list so the state never shares the caller's list.
        val banners = banner?.toMutableList() ?: emptyList<Banner>().toMutableList()
        mutableUiState.update {
            it.copy(banners = banners)
        }
    }

    fun updateIndex(index:Int) {
        mutableUiState.update {
            it.copy(index = index)
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

}

package info.zalbebex.pro.ui.compose.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.ImageService
import info.zalbebex.pro.util.cache.ImageCache
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ImageHomeViewModel : ViewModel() {

    private val mutableUiState = MutableStateFlow(ImageUiState(showType = ImageCache.getShowType()))
    val uiState = mutableUiState.asStateFlow()
    /**
     * Paging cursor. After each non-empty page it becomes the first item's id, or 0 if that id is
     * not numeric.
     */
    private var seed: Int = 0

    /** Bumped on every refresh so that results of older requests are dropped. */
    @Volatile
    private var generation: Int = 0

    private fun getSeed() {
        seed = when (mutableUiState.value.showType) {
            0 -> {
                0
            }

            else -> {
                // Upper bound is exclusive, so the start seed is 1000..7999.
                Random.nextInt(1000, 8000)
            }
        }
    }

    fun loadImages(isRefresh: Boolean) {
        if (isRefresh) {
            generation++
            mutableUiState.update {
                // Refresh sets hasMore again so loadMore works after an empty page.
                it.copy(isRefreshing = true, isError = false, hasMore = true)
            }
        } else {
            mutableUiState.update {
                it.copy(isLoadingMore = true, isError = false)
            }
        }
        val requestGeneration = generation
        viewModelScope.launch(Dispatchers.IO) {

            try {
                // blockingFirst blocks this IO thread until the first emission.
                val listImages = UseCase.get(ImageService::class.java)
                    .getImages(seed).blockingFirst()
                if (requestGeneration != generation) return@launch
                // An empty page ends paging and keeps the old seed.
                val hasMore = listImages.isNotEmpty()
                if (hasMore) {
                    seed = listImages.first().id.toIntOrNull() ?: 0
                }
                mutableUiState.update { current ->
                    val combinedList = if (isRefresh) {
                        listImages
                    } else {
                        // 上拉加载时追加到现有列表
                        current.items + listImages
                    }

                    current.copy(
                        items = combinedList,
                        isFirstLoading = false,
                        isRefreshing = false,
                        isLoadingMore = false,
                        hasMore = hasMore
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
                if (requestGeneration != generation) return@launch
                mutableUiState.update {
                    it.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        isLoadingMore = false,
                        isError = true
                    )
                }

            }
        }
    }

    fun loadMore() {
        // Refresh has no such guard.
        if (mutableUiState.value.isLoadingMore || !mutableUiState.value.hasMore) return

        loadImages(false)
    }

    fun refresh() {
        getSeed()
        loadImages(true)
    }


    /**
     * Flips 0 and 1; any other value becomes 0. Saves the mode, clears the list, then reseeds and
     * reloads.
     */
    fun switchMode() {
        val now = mutableUiState.value.showType
        val newtype = if (now == 0) 1 else 0
        ImageCache.setShowType(newtype)
        mutableUiState.update {
            it.copy(
                items = emptyList(),
                isFirstLoading = true,
                showType = newtype
            )
        }
        refresh()
    }


}

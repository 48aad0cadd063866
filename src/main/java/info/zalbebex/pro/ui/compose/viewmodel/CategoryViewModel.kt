package info.zalbebex.pro.ui.compose.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.CategoryService
import info.zalbebex.pro.http.api.service.OtherService
import info.zalbebex.pro.mvp.model.entity.Anime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.awaitSingle
import kotlinx.coroutines.withContext

data class CategoryUiState(
    val records: List<Anime> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isEndReached: Boolean = false,
    /** True until the first load has finished, so no "empty" text shows before it. */
    val isEmptyInitial: Boolean = true,
    val error: Throwable? = null,
    val memberTip: String? = null,
    val types: List<String> = emptyList(),
    val categories: List<String> = emptyList(),
    val years: List<String> = emptyList(),
    val months: List<String> = emptyList(),
    val areas: List<String> = emptyList(),
    val sorts: List<String> = emptyList(),
    val currentType: String? = null,
    val currentCategory: String? = null,
    val currentYear: String? = null,
    val currentMonth: String? = null,
    val currentArea: String? = null,
    val currentSort: String? = null,
)

/**
 * One category page (modeType = the page's source name). The filter rows come from the server's
 * category data for modeType (getCategory, a JSON object with the lists "types", "categories",
 * "years", "months", "areas", "sorts" and an optional "memberTip"); the records from the anime
 * filter with the chosen category, year and area, page by page.
 */
class CategoryViewModel(private val modeType: String) : ViewModel() {

    private val _uiState = MutableStateFlow(CategoryUiState())
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()

    private var optionsLoaded = false
    private var page = 0
    private var loadJob: Job? = null

    /** refresh starts again at page 1; otherwise the next page is appended. */
    fun loadData(refresh: Boolean) {
        val state = _uiState.value
        if (state.isLoading || state.isRefreshing) return
        if (!refresh && state.isEndReached && state.records.isNotEmpty()) return
        val firstPage = refresh || state.records.isEmpty()
        _uiState.update {
            if (refresh && it.records.isNotEmpty()) it.copy(isRefreshing = true, error = null)
            else it.copy(isLoading = true, error = null)
        }
        loadJob = viewModelScope.launch {
            try {
                if (!optionsLoaded) loadOptions()
                val current = _uiState.value
                val nextPage = if (firstPage) 1 else page + 1
                val result = withContext(Dispatchers.IO) {
                    UseCase.get(OtherService::class.java).filterAnime(
                        valueOf(current.currentCategory),
                        valueOf(current.currentYear),
                        valueOf(current.currentArea),
                        nextPage
                    ).awaitSingle()
                }
                val list = result.results ?: emptyList()
                page = nextPage
                _uiState.update {
                    it.copy(
                        records = if (firstPage) list else it.records + list,
                        isLoading = false,
                        isRefreshing = false,
                        isEmptyInitial = false,
                        isEndReached = list.isEmpty(),
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                _uiState.update { it.copy(isLoading = false, isRefreshing = false, isEmptyInitial = false, error = e) }
            }
        }
    }

    fun selectType(value: String) = updateFilter(FilterEnum.TYPE, value)
    fun selectCategory(value: String) = updateFilter(FilterEnum.CATEGORY, value)
    fun selectYear(value: String) = updateFilter(FilterEnum.YEAR, value)
    fun selectMonth(value: String) = updateFilter(FilterEnum.MONTH, value)
    fun selectArea(value: String) = updateFilter(FilterEnum.AREA, value)
    fun selectSort(value: String) = updateFilter(FilterEnum.SORT, value)

    /** Sets one filter and loads its first page. */
    fun updateFilter(filter: FilterEnum, value: String) {
        loadJob?.cancel()
        _uiState.update {
            when (filter) {
                FilterEnum.TYPE -> it.copy(currentType = value)
                FilterEnum.CATEGORY -> it.copy(currentCategory = value)
                FilterEnum.YEAR -> it.copy(currentYear = value)
                FilterEnum.MONTH -> it.copy(currentMonth = value)
                FilterEnum.AREA -> it.copy(currentArea = value)
                FilterEnum.SORT -> it.copy(currentSort = value)
            }.copy(records = emptyList(), isEndReached = false, isLoading = false, isRefreshing = false)
        }
        loadData(refresh = true)
    }

    private suspend fun loadOptions() {
        val data = withContext(Dispatchers.IO) {
            UseCase.get(CategoryService::class.java).fetchCategory(modeType).awaitSingle().data
        }
        optionsLoaded = true
        if (data.isNullOrEmpty()) return
        val json = JsonParser.parseString(data).asJsonObject
        val types = json.list("types")
        val categories = json.list("categories")
        val years = json.list("years")
        val months = json.list("months")
        val areas = json.list("areas")
        val sorts = json.list("sorts")
        _uiState.update {
            it.copy(
                types = types, categories = categories, years = years,
                months = months, areas = areas, sorts = sorts,
                // The first entry of each row is the one chosen at start.
                currentType = it.currentType ?: types.firstOrNull(),
                currentCategory = it.currentCategory ?: categories.firstOrNull(),
                currentYear = it.currentYear ?: years.firstOrNull(),
                currentMonth = it.currentMonth ?: months.firstOrNull(),
                currentArea = it.currentArea ?: areas.firstOrNull(),
                currentSort = it.currentSort ?: sorts.firstOrNull(),
                memberTip = json.get("memberTip")?.takeIf { e -> !e.isJsonNull }?.asString,
            )
        }
    }

    private fun JsonObject.list(key: String): List<String> =
        getAsJsonArray(key)?.map { it.asString } ?: emptyList()

    /** An option "label&value" sends its value, a plain option itself; none sends nothing. */
    private fun valueOf(option: String?): String? =
        option?.let { if (it.contains("&")) it.substringAfter("&") else it }
}

/** Creates the CategoryViewModel of one category page. */
class CategoryViewModelFactory(private val modeType: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CategoryViewModel(modeType) as T
}

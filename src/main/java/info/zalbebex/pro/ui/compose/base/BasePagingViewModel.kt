/*
 * Loads paged lists per keyword into Compose state that the UI observes. A subclass supplies
 * loadPage and may override keyOf. loadData picks the page, runs loadPage in viewModelScope,
 * merges the result into itemsByKeyword, and clears the flags in finally. The refresh and
 * load-more flags are shared by all keywords, while items, page, error and hasMore are kept per
 * keyword.
 */
package info.zalbebex.pro.ui.compose.base

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

abstract class BasePagingViewModel<T> : ViewModel() {
    val loadingState = mutableStateOf(false)
    val loadingByKeyword = mutableStateMapOf<String, Boolean>()
    val loadMoreState = mutableStateOf(false)
    val itemsByKeyword = mutableStateMapOf<String, List<T>>()
    /**
     * Plain map, not observed by Compose. It holds the last page that loaded successfully.
     */
    val pageByKeyword = mutableMapOf<String, Int>()
    val errorByKeyword = mutableStateMapOf<String, Boolean>()
    val hasMoreByKeyword = mutableStateMapOf<String, Boolean>()

    private val pageSize = 20

    abstract suspend fun loadPage(keyword: String, page: Int): List<T>
    /**
     * The default key is the hash code, so items with equal hashes merge into one.
     */
    open fun keyOf(item: T): Any = item.hashCode()

    fun loadData(keyword: String, isLoadMore: Boolean = false, isRefresh: Boolean = false) {
        // loadingByKeyword true marks a load in flight for that keyword, while any refresh or
        // load-more blocks calls for every keyword.
        if (loadingByKeyword[keyword] == true || loadingState.value || loadMoreState.value) return
        viewModelScope.launch {
            if (isRefresh) {
                loadingByKeyword[keyword] = true
                loadingState.value = true
                hasMoreByKeyword[keyword] = true
            } else if (isLoadMore) {
                loadMoreState.value = true
            } else {
                loadingByKeyword[keyword] = true
                hasMoreByKeyword[keyword] = true
            }
            errorByKeyword[keyword] = false
            try {
                // Example: after page 2 has loaded, a load-more requests page 3, and a keyword
                // with no stored page requests page 2. A refresh or plain load requests page 1.
                val page = if (isLoadMore) (pageByKeyword[keyword] ?: 1) + 1 else 1
                val newList = loadPage(keyword, page)
                // An empty page marks the end of the list.
                hasMoreByKeyword[keyword] = newList.isNotEmpty()
                val currentList = if (isLoadMore) (itemsByKeyword[keyword] ?: emptyList<T>()) else emptyList<T>()
                // Append the new page and drop items whose key was already seen
                val merged = (currentList + newList).distinctBy { keyOf(it) }
                itemsByKeyword[keyword] = merged
                pageByKeyword[keyword] = page
            } catch (e: Exception) {
                e.printStackTrace()
                errorByKeyword[keyword] = true
            } finally {
                loadingByKeyword[keyword] = false
                loadingState.value = false
                loadMoreState.value = false
            }
        }
    }
}

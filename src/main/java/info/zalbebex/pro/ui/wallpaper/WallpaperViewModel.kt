/*
 * Supplies wallpaper pages to BasePagingViewModel, keyed by item id and fetched through
 * WallpaperApi per keyword. Category names act as keywords, and a search loads its query as its
 * own keyword.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.privenix.core.http.cases.base.UseCase

import info.zalbebex.pro.ui.compose.base.BasePagingViewModel

class WallpaperViewModel : BasePagingViewModel<WallpaperItem>() {
    val categories = listOf("动漫", "风景", "动物", "游戏", "美女")

    // 搜索状态管理
    val searchVisible = mutableStateOf(false)
    val query = mutableStateOf("")

    override fun keyOf(item: WallpaperItem) = item.id

    override suspend fun loadPage(keyword: String, page: Int): List<WallpaperItem> {
        val response =
            UseCase.get(WallpaperApi::class.java).getWallpapers(keyword, page)
        // Only code 200 succeeds, and null data becomes an empty page; any other code throws.
        if (response.code == 200) {
            return response.data ?: emptyList()
        } else {
            throw Exception("API Error Code: ${response.code}")
        }
    }

    // 触发搜索
    fun search(query: String){
        this.query.value = query
        // An empty query is stored but triggers no load.
        if(query.isNotEmpty()) {
            loadData(query, false, false)
        }
    }
}

package info.zalbebex.pro.ui.compose.viewmodel

import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.mvp.model.entity.ComicHomeEntity
import info.zalbebex.pro.ui.compose.base.BasePagingViewModel
import info.zalbebex.pro.ui.compose.model.ComicHomeItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Calendar

/**
 * The comic "精选" list: headers, ranking strips, the weekday tabs and that weekday's comics.
 * The keyword of a list is the weekday index (0 = Monday); one page holds the whole list.
 */
class ComicHotViewModel : BasePagingViewModel<ComicHomeItem>() {

    /** Comic home rows of one weekday. */
    interface ComicHomeService {
        @GET("comicHome")
        suspend fun getComicHome(@Query("week") week: Int): List<ComicHomeEntity>
    }

    // Today's weekday, Monday = 0.
    private var selectedWeek = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7

    fun currentKeyword(): String = selectedWeek.toString()

    // Rows are data classes, so two equal headers would count as one under the default key.
    override fun keyOf(item: ComicHomeItem): Any = System.identityHashCode(item)

    /** Shows the given weekday, loading it the first time. */
    fun selectTab(index: Int) {
        if (index == selectedWeek) return
        selectedWeek = index
        if (itemsByKeyword[currentKeyword()].isNullOrEmpty()) loadData(currentKeyword())
    }

    override suspend fun loadPage(keyword: String, page: Int): List<ComicHomeItem> {
        // The whole list comes with the first page.
        if (page > 1) return emptyList()
        val week = keyword.toInt()
        val rows = withContext(Dispatchers.IO) {
            UseCase.get(ComicHomeService::class.java).getComicHome(week)
        }
        return rows.mapNotNull { row ->
            when (row.itemType) {
                1 -> ComicHomeItem.Header(row.headerTitle ?: "")
                2 -> ComicHomeItem.HorizontalList(row.subList ?: emptyList())
                3 -> ComicHomeItem.WeekTabs(week)
                4 -> row.comicBean?.let { ComicHomeItem.Comic(it) }
                else -> null
            }
        }
    }
}
